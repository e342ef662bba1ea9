/*
 * Exposes the follow-location result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.FollowLocationResult;

public class FollowResponse {
    public FollowLocationResult Result;
}
