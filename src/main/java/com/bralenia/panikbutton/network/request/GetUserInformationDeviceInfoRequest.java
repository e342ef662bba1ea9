/*
 * Carries login credentials, phone and device details, and the LoginUser token read at
 * construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetUserInformationDeviceInfoRequest {

    public String Email;
    public String Password;
    public String PhoneNumber;
    public String MobileDeviceNumber;
    public int MobileDeviceType;
    public String DeviceModel;
    public String SystemVersion;
    public String token = LoginUser.getInstance().token;

    /**
     * Joins every field in declared order after " req ", with spaces between; unset strings appear
     * as "null" and an unset MobileDeviceType as 0.
     */
    public String getjson(){
        return   " req " + Email + " " + Password+ " " + PhoneNumber + " " + MobileDeviceNumber +" " +  MobileDeviceType +" " +DeviceModel + " " + SystemVersion +" " + token;
    }
}
