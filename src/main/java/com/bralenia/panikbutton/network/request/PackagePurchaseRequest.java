/*
 * Carries package, price, expiry and rate details for a user. PromoStoreCode starts empty,
 * IsActiveAppStore starts null, ExchangeRate is an int starting at 0, and the token comes from
 * LoginUser.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class PackagePurchaseRequest {

    public int UserID;
    public String Package;
    public  String PackagePrice;
    public String ExpiryDate;
    public  int ExchangeRate;
    public Boolean IsActiveAppStore;
    public  String PromoStoreCode = "";
    public String token = LoginUser.getInstance().token;

}
