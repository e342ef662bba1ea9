/*
 * Has the same fields as the request package's SetAlarmCallListRequest but is a separate type; its
 * token is copied from LoginUser at construction.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.CallList;
import com.bralenia.panikbutton.network.model.LoginUser;

import java.util.ArrayList;

public class SetAlarmCallListRequest {

    public ArrayList<CallList> JsonCallData;
    public int UserID;
    public String token = LoginUser.getInstance().token;

}
