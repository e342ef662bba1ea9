/*
 * Carries name, contact, address, device data and TC. IsFamilyPackage is an int rather than a
 * Boolean, and the token is read from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ExtRecordNewUserWithAddressesRequest {

   public String Name;
    public  String MobilePhone;
    public  String Email;
   public  String City ;
    public  String Town;
    public   String Address;
    public   String MobileDeviceNumber;
    public   int MobileDeviceType;
    public  int IsFamilyPackage;
    public  String TC;
    public String token = LoginUser.getInstance().token;
}
