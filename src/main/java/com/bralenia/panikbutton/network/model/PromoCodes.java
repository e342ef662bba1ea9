/*
 * Holds a promo store code, URL and info text; URL and info start as empty strings, the code as
 * null.
 */
package com.bralenia.panikbutton.network.model;

public class PromoCodes {
    public String PromoStoreCode;
    public String PromoStoreUrl ="";
    public String PromoInfo ="";
}
