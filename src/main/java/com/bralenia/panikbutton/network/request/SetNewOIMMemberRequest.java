/*
 * Member registration payload: contact data, control and reference numbers, chosen subscription
 * ids and an extra JSONObject, plus the LoginUser token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

import java.util.ArrayList;

import org.json.JSONObject;

public class SetNewOIMMemberRequest {

    /**
     * Starts as an empty list, so callers can add ids without a null check.
     */
    public ArrayList<Integer> SelectedSubscriptions = new ArrayList<>();
    public String ControlNumber;
    public String EMail;
    public String FullName;
    public String GSMNumber;
    public String RefNumber;
    public JSONObject obj;
    public String token = LoginUser.getInstance().token;
}
