/*
 * Wraps a ResultKVKK result; unlike BaseResponse, it offers no status check.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ResultKVKK;

import org.json.JSONObject;

public class BaseResponseKVKK extends JSONObject{
    public ResultKVKK Result;

    public void BaseRespnseKVKK(){
    }
}
