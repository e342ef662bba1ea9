/*
 * Exposes the user info result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ResultGetUserResponse;

public class GetUserInfoResponse {

    public ResultGetUserResponse Result;
}
