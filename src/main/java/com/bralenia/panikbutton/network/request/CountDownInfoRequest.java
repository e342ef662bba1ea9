/*
 * Carries countdown state, with user ID and token taken from LoginUser at construction; every
 * other field starts null or 0.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class CountDownInfoRequest {
    public int UserID = LoginUser.getInstance().userID;
    public Boolean IsStarted = null;
    public Boolean ItsDone = null;
    public String Location = null;
    public int Battery = 0;
    public String Note = null;
    public String Time = null;
    public String Geocode = null;
    public String token = LoginUser.getInstance().token;

    /**
     * Joins the fields with spaces, not as JSON: UserID 5, Battery 0, token t and the rest unset
     * give " 5 null null null 0 null null null t".
     */
    public String getJson() {

        return " " + UserID + " " + IsStarted + " " + ItsDone + " " + Location + " " + Battery + " " + Note + " " + Time + " " + Geocode + " " + token;
    }
}
