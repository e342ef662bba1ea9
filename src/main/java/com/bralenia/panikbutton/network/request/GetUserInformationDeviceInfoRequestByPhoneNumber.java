/*
 * Carries device details for a user. Token and token both get the LoginUser token at construction,
 * DeviceModel starts as "ANDROID" and isJailBreak starts false.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetUserInformationDeviceInfoRequestByPhoneNumber {

    /**
     * An Integer, so it starts null rather than 0.
     */
    public Integer UserID;
    public String MobileDeviceNumber;
    public int MobileDeviceType;
    public int LoginAppType;
    public String DeviceModel = "ANDROID";
    public String SystemVersion;
    public Boolean isJailBreak = false;
    public String Token = LoginUser.getInstance().token;
    public String token = LoginUser.getInstance().token;
}
