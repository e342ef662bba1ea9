/*
 * Subscription flag and user id, with the LoginUser token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class UserSpecialRequest {

    public boolean IsSubscription;
    public int UserID;
    public String token = LoginUser.getInstance().token;

}
