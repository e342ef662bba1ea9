package com.bralenia.panikbutton.network.request;

import com.bralenia.panikbutton.network.model.LoginUser;

public class GetCustomerInformationByCustomerIDRequest {

    public int CustomerID;
    public String MobileDeviceNumber;
    /**
     * Captured from LoginUser when the object is constructed.
     */
    public String token = LoginUser.getInstance().token;
}
