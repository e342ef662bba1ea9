/*
 * Carries a phone number and a user ID set by the caller, plus the LoginUser token captured at
 * construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class MobilePhoneWithUserIdRequest {
    public String MobilePhone;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
