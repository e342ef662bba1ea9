// Stand-in for Google Play Billing's purchase-flow listener (com.android.billingclient.api), a host service.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {

    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
