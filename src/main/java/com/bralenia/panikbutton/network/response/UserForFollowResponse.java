/*
 * Wraps one UserForFollowResult in a public field named Result.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.UserForFollowResult;

public class UserForFollowResponse {

    public UserForFollowResult Result;

}
