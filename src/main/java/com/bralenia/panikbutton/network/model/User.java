/*
 * Holds a user's contact, address, package and flag data. TCKN and Gender start as empty strings,
 * Boolean fields start null and int fields start at 0.
 */
package com.bralenia.panikbutton.network.model;

public class User {

    public  String Town;
    public String  City;
    public String Address;
    public String  GSM;
    public  String PhoneNumber;
    public  String Email;
    public  String IsSendSms;
    public  String Name;
    public String Token;
    public int WantsBraleniaInformation;
    public Boolean IsPassworChangeRequired;
    public int UserID;
    public Boolean IsFamilyPackage;
    public Boolean AreYouSafe;
    public int ParentID;

    public String TCKN = "";
    public  String Gender = "";
    public   String Package;

    /**
     * Independent of Token above: the two names differ only in case.
     */
    public String token;
}
