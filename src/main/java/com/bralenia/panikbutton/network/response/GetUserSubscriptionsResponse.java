/*
 * Exposes the user subscriptions result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.GetUserSubscriptionsResult;

public class GetUserSubscriptionsResponse {

    public GetUserSubscriptionsResult Result;
}
