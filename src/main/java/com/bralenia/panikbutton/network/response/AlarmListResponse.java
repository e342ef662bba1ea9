/*
 * Wraps an alarm result and derives success from it. getStatus counts a missing Result or Status
 * as success and otherwise compares Status to "true" ignoring case, so "True" passes and "false"
 * fails.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.AlarmResult;

import org.json.JSONObject;

public class AlarmListResponse extends JSONObject{

    public AlarmResult Result;

    public boolean getStatus(){
        return Result == null || Result.Response.Status == null || Result.Response.Status.toLowerCase().equals("true");
    }

    /**
     * Has a void return type, so Java treats it as an ordinary method that does nothing, not as a
     * constructor.
     */
    public void AlarmResponse(){
    }
}
