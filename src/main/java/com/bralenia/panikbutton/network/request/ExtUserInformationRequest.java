/*
 * Carries a user ID, TC, gender and address fields; TC and Gender start empty rather than null,
 * and the token is copied from LoginUser.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class ExtUserInformationRequest {

   public  int UserID;
   public  String TC = "";
   public  String   Gender = "";
    public String   City;
   public  String Town;
  public   String Address;
    public String token = LoginUser.getInstance().token;
}
