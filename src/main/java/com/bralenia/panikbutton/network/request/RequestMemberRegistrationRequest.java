/*
 * Registration details (email, full name, GSM number), sent with the token taken from LoginUser
 * when the object is created.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class RequestMemberRegistrationRequest {

    public String EMail;
    public String FullName;
    public String GSMNumber;
    public String token = LoginUser.getInstance().token;
}
