/*
 * Carries a user ID and JsonData as one String, so the caller builds that text; the token comes
 * from LoginUser.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ExtSetAlarmCallListRequest {
    public String JsonData;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
