/*
 * Old and new password for an account id and a device number, with the token read from LoginUser
 * at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class SetOIMPasswordRequest {

    public String MobileDeviceNumber;
    public String NewPassword;
    public String OldPassword;
    public int OIMUserID;
    public String token = LoginUser.getInstance().token;
}
