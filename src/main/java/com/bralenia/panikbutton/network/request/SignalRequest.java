/*
 * Address, battery level and geocode strings for a user, with the token read from LoginUser at
 * construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class SignalRequest {

    public String Address;
    public String BatteryLevel;
    public String Geocode;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
