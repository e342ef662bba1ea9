// Stand-in for Google Play Billing's connection listener (com.android.billingclient.api), a host service.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
