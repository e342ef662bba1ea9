/*
 * Wraps one UserIdModel2 under Result; getResult returns whatever setResult last stored, and null
 * before that.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.UserIdModel2;

public class MobilePhoneSecureResponse {


    private UserIdModel2 Result;

    public UserIdModel2 getResult() {
        return Result;
    }

    public void setResult(UserIdModel2 result) {
        Result = result;
    }
}
