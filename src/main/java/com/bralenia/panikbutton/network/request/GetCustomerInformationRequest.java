/*
 * Carries email and password with device details. DeviceModel starts as "ANDROID" and LoginAppType
 * as 0, and the token is copied from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetCustomerInformationRequest {

    public String Email;
    public String Password;
    public String MobileDeviceNumber;
    public int MobileDeviceType;
    public int LoginAppType;
    public String DeviceModel  = "ANDROID";
    public String SystemVersion;
    public String token = LoginUser.getInstance().token;

}
