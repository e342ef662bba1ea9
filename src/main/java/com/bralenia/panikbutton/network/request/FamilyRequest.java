/*
 * Carries parent and user IDs and a phone number. IsSendSms, IsFamilyPackage and IsPanicButtonUser
 * are ints that default to 0, and the token comes from LoginUser.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class FamilyRequest {

    public int ParentId;
    public int UserID;
    public int IsSendSms;
    public int IsFamilyPackage;
    public String MobilePhone;
    public String token = LoginUser.getInstance().token;

    public int IsPanicButtonUser;

}
