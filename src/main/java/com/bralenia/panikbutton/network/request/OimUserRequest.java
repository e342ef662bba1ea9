/*
 * Carries a phone number; UserID and token are copied from LoginUser when the object is built.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class OimUserRequest {

    public String MobilePhone;
    public int UserID = LoginUser.getInstance().userID;

    public String token = LoginUser.getInstance().token;
}
