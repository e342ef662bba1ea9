/*
 * Holds a user's detail fields plus a Response status. Unlike User, WantsBraleniaInformation is a
 * Boolean here, and IsFamilyPackage and AreYouSafe are primitives that default to false and true.
 */
package com.bralenia.panikbutton.network.model;

public class UserDetail {

    public String City;
    public String Town;
    public String TCKN = "";
    public  String Gender = "";
    public int UserID;
    public String Address;
    public  String MobilePhone;
    public  String Email;
    public  String IsSendSms;
    public  String Name;
    public   String Package;
    public Boolean WantsBraleniaInformation;
    public int ParentID;
    public Response Response;
    public boolean IsFamilyPackage = false;
    public boolean AreYouSafe = true;
}
