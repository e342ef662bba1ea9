/*
 * Carries email and password plus the LoginUser token captured at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetUserInformationRequest {

    public String Email;
    public String Password;
    public String token = LoginUser.getInstance().token;
}
