/*
 * Exposes the health info result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.HealthInfoResult;

public class HealthInfoResponse {


    public HealthInfoResult Result;
}
