/*
 * Result is not pre-created here, unlike in SetNewOIMMemberResponse, so it stays null until it is
 * assigned.
 */
package com.bralenia.panikbutton.network.response;

public class SetOIMPasswordResponse {


    public SetOIMPasswordResponseResult Result;


    public class SetOIMPasswordResponseResult {

        public String ResponseCode;
        public String ResponseText;
        public String Status;

    }
}
