/*
 * Carries a phone number, a user ID and two token fields, all read from LoginUser except the
 * phone; mailLogin starts true.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class MobilePhoneRequest {

    public String MobilePhone;
    public String Token = LoginUser.getInstance().token;
    public int UserID = LoginUser.getInstance().userID;

    public String token = LoginUser.getInstance().token;

    public boolean mailLogin = true;

    /**
     * Leaves out token and mailLogin: MobilePhone 555, Token t and UserID 7 give "req 555 t 7".
     */
    public String getjson(){
        return  "req " + MobilePhone + " " + Token +" " + UserID;
    }

}
