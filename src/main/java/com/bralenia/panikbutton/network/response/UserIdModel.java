/*
 * Holds a Result, an int user ID and a token string behind getters and setters that store and
 * return values with no checks or conversion.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.Result;

public class UserIdModel {

    private Result Response;
    /**
     * An int field starts at 0, so until setUserID runs, getUserID returns 0.
     */
    private int UserID;
    private String Token;


    public Result getResponse() {
        return Response;
    }

    public void setResponse(Result response) {
        this.Response = response;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        this.UserID = userID;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        this.Token = token;
    }
}
