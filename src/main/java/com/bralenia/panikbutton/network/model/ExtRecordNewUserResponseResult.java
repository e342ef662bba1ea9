/*
 * Carries the new user's ID, a token that is reached only through its getter and setter, and the
 * response status.
 */
package com.bralenia.panikbutton.network.model;

public class ExtRecordNewUserResponseResult {
    public int UserID;
    private String Token;
    public Response Response;

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }
}
