/*
 * Carries a user ID, a nullable SafeStatus, a message and the LoginUser token captured at
 * construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class AreYouSafeInfoRequest {

    public int UserID;
    public Boolean SafeStatus;
    public String Message;
    public String token = LoginUser.getInstance().token;
}
