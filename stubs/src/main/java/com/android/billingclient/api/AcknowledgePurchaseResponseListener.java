// Stand-in for Google Play Billing's acknowledgement listener (com.android.billingclient.api), a host service.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {

    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
