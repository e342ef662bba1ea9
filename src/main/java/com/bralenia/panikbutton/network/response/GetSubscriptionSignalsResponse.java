/*
 * Wraps a subscription-signals result that is created up front, so Result is non-null unless it is
 * replaced.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.request.GetSubscriptionSignalsResult;

public class GetSubscriptionSignalsResponse {


    public GetSubscriptionSignalsResult Result = new GetSubscriptionSignalsResult();


}
