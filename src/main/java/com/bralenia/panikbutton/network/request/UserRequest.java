/*
 * Identifies the logged-in user for a request. Each instance copies LoginUser's user id into
 * PersonUserID, and its token into both token and Token, when it is built. The choice of
 * constructor decides whether UserID is filled as well.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class UserRequest {
    public int PersonUserID = LoginUser.getInstance().userID;
    public int UserID;
    public String token = LoginUser.getInstance().token;
    public String Token = LoginUser.getInstance().token;

    public UserRequest() {


    }

    /**
     * With true, UserID gets the same id as PersonUserID; with false it stays 0, as with the
     * no-arg constructor. A null argument throws NullPointerException when it is unboxed.
     */
    public UserRequest(Boolean withUserId) {
        if (withUserId) {
            UserID = LoginUser.getInstance().userID;
        }
    }
}
