/*
 * Result is created eagerly, so its code, text and status fields can be read without a null check
 * on Result; those fields start as null.
 */
package com.bralenia.panikbutton.network.response;

public class SetNewOIMMemberResponse {

    public SetNewOIMMemberResponseResult Result = new SetNewOIMMemberResponseResult();


    public class SetNewOIMMemberResponseResult {
        public String ResponseCode;
        public String ResponseText;
        public String Status;
    }
}
