/*
 * Carries address, latitude and longitude as strings, a geocode, the alarm event ID, user type and
 * user ID, plus the token read from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class AlarmRequest {

    public String Address;
    public String Latitude;
    public String Longitude;
    public String Geocode;
    public int AlarmEventID;
    public int UserType;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
