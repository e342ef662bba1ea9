/*
 * Carries a phone number, plus a user ID and the LoginUser token in both Token and token, read at
 * construction. IsCountDownActive is a String, null until set.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class MobilePhoneRequestCD {

    public String MobilePhone;
    public String Token = LoginUser.getInstance().token;
    public int UserID = LoginUser.getInstance().userID;

    public String token = LoginUser.getInstance().token;

    public  String IsCountDownActive;
}
