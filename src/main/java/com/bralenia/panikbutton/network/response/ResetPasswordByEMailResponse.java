/*
 * Wraps a password-reset result that is created eagerly, so Result is non-null unless it is
 * overwritten.
 */
package com.bralenia.panikbutton.network.response;

import com.bralenia.panikbutton.network.model.ResetPasswordByEMailResponseResult;

public class ResetPasswordByEMailResponse {

    public ResetPasswordByEMailResponseResult Result = new ResetPasswordByEMailResponseResult();
}
