// Stand-in for Google Play Billing's SKU-details listener (com.android.billingclient.api), a host service.
package com.android.billingclient.api;

import java.util.List;

public interface SkuDetailsResponseListener {

    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
