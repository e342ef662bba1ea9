/*
 * Device and app details sent with a token. MobileDeviceType, DeviceId and UserType are preset, so
 * callers fill in only the version, number, phone and user fields.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class TokenInfoRequest {
    public String AppVersion;
    public int MobileDeviceType = 2;
    public String MobileDeviceNumber;
    public String MobilePhone;
    public String SystemVersion;
    public int UserID;
    public String token = LoginUser.getInstance().token;
    public int DeviceId = 2;
    public int UserType=1;

}
