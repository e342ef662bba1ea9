/*
 * Wraps an AllCityResponse as its Result, reached through a getter and setter.
 */
package com.bralenia.panikbutton.network.response;

import org.json.JSONObject;

public class CityResponse extends JSONObject {

    private AllCityResponse Result;

    public AllCityResponse getResult() {
        return Result;
    }

    public void setResult(AllCityResponse result) {
        Result = result;
    }
}
