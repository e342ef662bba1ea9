/*
 * Carries a single CallList entry for a user, with the token read from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;

public class SetAlarmCallRequest {

    public CallList JsonCallData;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
