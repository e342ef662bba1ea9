/*
 * Holds package and price, titles and messages with TR and EN suffixes, a promo code, a Response
 * status and nullable SMS and family flags.
 */
package com.bralenia.panikbutton.network.model;

public class SMSResponse {

    public String PromoStoreCode;
    public  String MessageTitleTR;
    public  String MessageTR;
    public  String MessageTitleEN ;
    public  String MessageEN;
    public  String Package;
    public  String PackagePrice;
    public  Response Response;
    public Boolean IsSendSms;
    public Boolean IsFamilyPackage;

}
