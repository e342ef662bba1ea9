/*
 * Exposes the set-default-subscription result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.SetDefaultSubscriptionResult;

public class SetDefaultSubscriptionResponse {


    public SetDefaultSubscriptionResult Result;
}
