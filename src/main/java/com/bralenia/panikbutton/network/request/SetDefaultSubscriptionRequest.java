/*
 * Names the subscription id to make the default for a user, with the LoginUser token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class SetDefaultSubscriptionRequest {

    public int SubscriptionID;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
