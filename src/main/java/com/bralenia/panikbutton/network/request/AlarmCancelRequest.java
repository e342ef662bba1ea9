/*
 * Carries user and alarm event IDs plus the LoginUser token read at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class AlarmCancelRequest {

    public int UserID;
    public int AlarmEventID;
    public String token = LoginUser.getInstance().token;
}
