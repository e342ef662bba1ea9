// Stand-in for Google Play Billing's purchase (com.android.billingclient.api), a host service.
// The public constructor reads a purchase from JSON (productId, purchaseToken, and optionally
// orderId, purchaseTime, acknowledged); BillingClient makes its own through the other one.
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    private final ArrayList<String> skus;
    private final String orderId, purchaseToken, signature;
    private final long purchaseTime;
    boolean acknowledged;

    Purchase(String sku, String orderId, String purchaseToken, long purchaseTime, boolean acknowledged, String signature) {
        this.skus = new ArrayList<>(Collections.singletonList(sku));
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.purchaseTime = purchaseTime;
        this.acknowledged = acknowledged;
        this.signature = signature;
    }

    public Purchase(String originalJson, String signature) throws JSONException {
        this(new JSONObject(originalJson), signature);
    }

    private Purchase(JSONObject json, String signature) throws JSONException {
        this(json.getString("productId"), json.optString("orderId"), json.getString("purchaseToken"),
                json.optLong("purchaseTime"), json.optBoolean("acknowledged"), signature);
    }

    public ArrayList<String> getSkus() {
        return skus;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public long getPurchaseTime() {
        return purchaseTime;
    }

    /**
     * Always PURCHASED in this stub, unlike Play Billing, which reads the state from the purchase
     * JSON and can report a pending purchase.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public String getSignature() {
        return signature;
    }
}
