/*
 * Carries an OIMUserID, a WantsBraleniaInformation choice defaulting to false and the LoginUser
 * token read at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class DisclaimerRequest {

    public int OIMUserID;
    public boolean WantsBraleniaInformation;
    public String token = LoginUser.getInstance().token;
}
