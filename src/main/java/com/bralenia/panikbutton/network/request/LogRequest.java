/*
 * Carries a user ID, title, message and status string, with the token copied from LoginUser at
 * construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class LogRequest {
    public String token = LoginUser.getInstance().token;
    public int UserID;
    public String Title;
    public String Message;
    public String Status;
}
