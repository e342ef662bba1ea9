/*
 * Wraps a promotion result. getStatus returns true when Result or its Status is null, and
 * otherwise only when Status lower-cased equals "true".
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.PromotionResult;

import org.json.JSONObject;

public class PromotionResponse extends JSONObject{

    public PromotionResult Result;

    public boolean getStatus(){
        return Result ==null || Result.Status == null || Result.Status.toLowerCase().equals("true");
    }

    /**
     * Void return, so this is a no-op method and not a constructor.
     */
    public void BaseRespnse(){
    }
}
