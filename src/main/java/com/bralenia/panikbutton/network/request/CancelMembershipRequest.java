/*
 * Takes the user ID and token from LoginUser at construction, filling Token and token with the
 * same value; IsDeleted starts true.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class CancelMembershipRequest {

    public int UserID = LoginUser.getInstance().userID;
    public Boolean IsDeleted = true;
    public String Token = LoginUser.getInstance().token;
    public String token = LoginUser.getInstance().token;

}
