// Stand-in for Google Play Billing's SKU details (com.android.billingclient.api), a host service:
// every SKU asked for exists, with the same plain price and no free trial.
package com.android.billingclient.api;

public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalPrice() {
        return "9.99 TL";
    }

    public String getFreeTrialPeriod() {
        return "";
    }
}
