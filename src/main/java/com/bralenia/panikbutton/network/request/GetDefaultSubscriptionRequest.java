/*
 * Carries a user ID and the LoginUser token captured at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetDefaultSubscriptionRequest {

    public int UserID;
    public String token = LoginUser.getInstance().token;

}
