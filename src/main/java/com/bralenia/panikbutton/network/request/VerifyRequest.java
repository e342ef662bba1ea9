/*
 * Verification code for a user; the LoginUser token is sent twice, under both token and Token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class VerifyRequest {

    public String Code;
    public int UserID;
    public String token = LoginUser.getInstance().token;
    public String Token = LoginUser.getInstance().token;
}
