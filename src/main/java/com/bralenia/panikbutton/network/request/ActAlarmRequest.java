/*
 * Carries a user ID, address, geocode and battery text, plus the token copied from the LoginUser
 * singleton at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ActAlarmRequest {

    public  int UserID;
    public String Address;
    public String Geocode;
    public String BatteryLevel;
    public String token = LoginUser.getInstance().token;
}
