/*
 * Email address for a password reset, with the token read from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ResetPasswordByEMailRequest {

    public String Email;
    public String token = LoginUser.getInstance().token;
}
