/*
 * Carries a user's geocode and battery text.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class FollowLocationRequest {

    /*
    UserID:integer,
    Geocode:"String",
    Battery:"String"
    */

    public int UserID;
    public String Geocode;
    public String Battery;
    /**
     * Read from LoginUser once, when the object is built.
     */
    public String token = LoginUser.getInstance().token;
}
