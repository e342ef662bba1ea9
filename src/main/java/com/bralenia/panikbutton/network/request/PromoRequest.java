/*
 * Carries IP, OS type, phone and promo code for a user, plus the session token read from LoginUser
 * at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class PromoRequest {

    public String Ip;
    public String OsType;
    public String Phone;
    public String PromoCode;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
