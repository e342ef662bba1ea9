/*
 * Carries a UserID, an OIMUserID and a WantsBraleniaInformation choice defaulting to false, plus
 * the LoginUser token read at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class NonUserDisclaimerRequest {
    public int UserID;
    public int OIMUserID;
    public boolean WantsBraleniaInformation;
    public String token = LoginUser.getInstance().token;
}
