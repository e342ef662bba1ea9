/*
 * Holds one contact entry with index, owner ID, name and contact details; MakeCall and SendSMS are
 * strings and IsDeleted is a nullable Boolean.
 */
package com.bralenia.panikbutton.network.model;

public class Relative {

    public int Index;
    public int UserID;
    public String Name;
    public String Email;
    public String MobilePhone;
    public String MakeCall;
    public String SendSMS;
    public Boolean  IsDeleted;

}
