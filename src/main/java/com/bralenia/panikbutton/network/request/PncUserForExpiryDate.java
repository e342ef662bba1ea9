/*
 * Carries expiry date, store flag, package and promo store code for a user, with the token read
 * from the LoginUser singleton at construction.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class PncUserForExpiryDate {

    public String ExpiryDate;
    /**
     * Boxed Boolean, so it stays null until it is set, rather than false.
     */
    public Boolean IsActiveAppStore;
    public String Package;
    public String PromoStoreCode;
    public int UserID;
    public String token = LoginUser.getInstance().token;
}
