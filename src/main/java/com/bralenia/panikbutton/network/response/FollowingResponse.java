/*
 * Exposes the following result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.FollowingResult;

public class FollowingResponse {

    public FollowingResult Result;
}
