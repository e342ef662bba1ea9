/*
 * Carries a user ID and the LoginUser token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetAlarmCallListRequest {

    public int UserID;
    public String token = LoginUser.getInstance().token;

    /**
     * UserID 3 with token t gives " req : 3 t".
     */
    public String getJson(){
        return " req : " + UserID +" "+ token;
    }

}
