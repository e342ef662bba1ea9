// Stand-in for Google Play Billing's client (com.android.billingclient.api), a host service that
// needs the Play Store. It connects, answers SKU-detail queries for the ids asked, and answers
// unpaid: launchBillingFlow ends USER_CANCELED with no purchase and queryPurchasesAsync finds
// none. Only tests may make it answer paid, through testPurchases. Results arrive on the main
// looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    /**
     * Tests only; nothing in the app sets it. Null (the default): the store takes no payment.
     * A list: the store takes payment; launchBillingFlow adds a Purchase of the SKU bought to it,
     * and queryPurchasesAsync reports its purchases.
     */
    public static List<Purchase> testPurchases;

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult ok() {
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void startConnection(BillingClientStateListener listener) {
        handler.post(() -> listener.onBillingSetupFinished(ok()));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skusList) details.add(new SkuDetails(sku));
        handler.post(() -> listener.onSkuDetailsResponse(ok(), details));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (testPurchases == null) {
            BillingResult canceled = new BillingResult(BillingResponseCode.USER_CANCELED, "No payment was made");
            handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(canceled, null));
            return;
        }
        Purchase purchase = new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString(),
                UUID.randomUUID().toString(), System.currentTimeMillis(), false, "");
        testPurchases.add(purchase);
        handler.post(() -> purchasesUpdatedListener.onPurchasesUpdated(ok(), Collections.singletonList(purchase)));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        if (testPurchases != null) {
            for (Purchase p : testPurchases) {
                if (p.getPurchaseToken().equals(params.purchaseToken)) p.acknowledged = true;
            }
        }
        handler.post(() -> listener.onAcknowledgePurchaseResponse(ok()));
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        List<Purchase> purchases = testPurchases == null ? new ArrayList<>() : new ArrayList<>(testPurchases);
        handler.post(() -> listener.onQueryPurchasesResponse(ok(), purchases));
    }
}
