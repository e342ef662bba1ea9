/*
 * Carries an ad id and user ids for a request. DeviceType is preset to 2, and the session token is
 * copied from LoginUser when the object is built.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class PncAdjustByUserRequest {

    public String AdId;
    public int DeviceType = 2;
    public int UserID;
    public int UserType;
    public String token = LoginUser.getInstance().token;

}
