/*
 * Carries a shared Result status. getStatus treats a null Result or Status as success and
 * otherwise matches "true" case-insensitively, e.g. "TRUE" gives true and "0" gives false. The
 * login and alarm-activation callbacks in NetworkHandler both deliver this type.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.Result;

import org.json.JSONObject;

public class BaseResponse extends JSONObject{

    public Result Result;

    public boolean getStatus(){
        return Result == null || Result.Status == null || Result.Status.toLowerCase().equals("true");
    }

    /**
     * Void return makes this a plain no-op method, not a constructor.
     */
    public void BaseRespnse(){
    }
}
