/*
 * Exposes the default-subscription result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.GetDefaultSubscriptionResult;

public class GetDefaultSubscriptionResponse {


    public GetDefaultSubscriptionResult Result;

}
