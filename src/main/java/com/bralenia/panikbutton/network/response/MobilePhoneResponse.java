/*
 * Wraps a UserIdModel result behind a getter and setter.
 */
package com.bralenia.panikbutton.network.response;

import org.json.JSONObject;

public class MobilePhoneResponse extends JSONObject {

    private UserIdModel Result;

    public UserIdModel getResult() {
        return Result;
    }

    public void setResult(UserIdModel result) {
        Result = result;
    }
}
