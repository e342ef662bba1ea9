/*
 * Wraps one UserDetail in a public field named Result.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.UserDetail;

public class UserDetailResponse {
    public UserDetail Result;
}
