/*
 * Carries only a user name and password; unlike most requests here, it has no token field.
 */
package com.bralenia.panikbutton.network.request;

public class LoginRequest {
    public String UserName;

    public String Password;
}
