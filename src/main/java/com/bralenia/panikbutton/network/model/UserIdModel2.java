/*
 * Holds a Result status, a user ID, a token and an IsOimUser flag behind getters and setters.
 */
package com.bralenia.panikbutton.network.model;

public class UserIdModel2 {

    private Result Response;
    private int UserID;
    private String Token;
    private boolean IsOimUser;


    /**
     * Returns the Result stored under the field named Response.
     */
    public Result getResponse() {
        return Response;
    }

    public void setResponse(Result response) {
        Response = response;
    }

    public int getUserID() {
        return UserID;
    }

    public void setUserID(int userID) {
        UserID = userID;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * No code in this class assigns IsOimUser, so this yields false unless the field is filled
     * some other way.
     */
    public boolean getIsOimUser() {
        return IsOimUser;
    }

    public void setIsOimUser(boolean isOimUser) {
        // The value is not stored.
    }
}
