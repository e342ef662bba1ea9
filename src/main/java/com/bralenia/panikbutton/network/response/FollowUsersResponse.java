/*
 * Exposes the follow-users result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.FollowUsersResult;

public class FollowUsersResponse {


    public FollowUsersResult Result;

}
