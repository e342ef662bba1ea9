/*
 * Exposes the countdown info result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.CountDownInfoResult;

public class CountDownInfoResponse {

    public CountDownInfoResult Result;
}
