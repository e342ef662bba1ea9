/*
 * Control, GSM and reference numbers for a subscription-list request, with the token read from
 * LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class RequestMemberRegistrationSubscriptionListRequest {

    public String ControlNumber;
    public String GSMNumber;
    public String RefNumber;
    public String token = LoginUser.getInstance().token;
}
