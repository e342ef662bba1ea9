/*
 * Carries a customer ID and device details with the LoginUser token.
 */
package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetCustomerInformationByCustomerIDDetailRequest {

    public int CustomerID;
    public String MobileDeviceNumber;
    public int MobileDeviceType;
    /**
     * Starts at 1 here, unlike GetCustomerInformationRequest where it starts at 0.
     */
    public int LoginAppType = 1;
    public String DeviceModel;
    public String SystemVersion;
    public String token = LoginUser.getInstance().token;
}
