/*
 * Sends a list of CallList entries for a user. The token is read from LoginUser once, so a later
 * token change only reaches a request built after it.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;

import java.util.ArrayList;

public class SetAlarmCallListRequest {

    public ArrayList<CallList> JsonCallData;
    public int UserID;
    public String token = LoginUser.getInstance().token;

}
