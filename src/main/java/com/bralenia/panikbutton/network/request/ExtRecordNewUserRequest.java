/*
 * Carries a name, mobile phone, device number and numeric device type, plus the LoginUser token
 * read at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ExtRecordNewUserRequest {

    public String Name;
    public String MobilePhone;
    public String MobileDeviceNumber;
    public int MobileDeviceType;
    public String token = LoginUser.getInstance().token;
}
