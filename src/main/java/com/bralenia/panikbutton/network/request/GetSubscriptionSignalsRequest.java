/*
 * Carries user and subscription IDs plus the LoginUser token captured at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetSubscriptionSignalsRequest {

    public int UserID;
    public int SubscriptionID;
    public String token = LoginUser.getInstance().token;
}
