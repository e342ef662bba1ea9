/*
 * Exposes the new-user record result as its Result field.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ExtRecordNewUserResponseResult;

public class ExtRecordNewUserResponse {

    public ExtRecordNewUserResponseResult Result;
}
