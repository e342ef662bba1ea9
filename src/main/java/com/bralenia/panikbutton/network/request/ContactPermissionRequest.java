/*
 * Carries an ExtUserID, a call phone number, a ConfirmOrReject string and the LoginUser token
 * captured at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ContactPermissionRequest {
   public int ExtUserID;
   public String CallMobilePhone;
   public String ConfirmOrReject;
   public String token = LoginUser.getInstance().token;
}
