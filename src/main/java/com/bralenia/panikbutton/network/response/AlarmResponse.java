/*
 * Wraps one alarm result. getStatus returns true for a null Result or Status, and otherwise only
 * when the lower-cased Status equals "true". It reads Result.Response, so that must be set
 * whenever Result is.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.AlarmResult;

import org.json.JSONObject;

public class AlarmResponse extends JSONObject{

    public AlarmResult Result;

    public boolean getStatus(){
        return Result == null || Result.Response.Status == null || Result.Response.Status.toLowerCase().equals("true");
    }

    /**
     * Void return, so this is a no-op method and is not run on construction.
     */
    public void AlarmResponse(){
    }
}
