/*
 * Stand-in for Google Play Billing's Purchase: one order of one product, owned until consumed.
 * Its JSON carries the order as the store records it.
 */
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final String productId;
    private final int purchaseState;
    /**
     * A fresh random UUID per purchase; the library reads the token from the purchase JSON Google
     * Play returns.
     */
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;

    Purchase(String orderId, String packageName, String productId, int purchaseState) {
        this.orderId = orderId;
        this.productId = productId;
        this.purchaseState = purchaseState;
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("orderId", orderId);
        json.put("packageName", packageName);
        json.put("productId", productId);
        json.put("purchaseTime", System.currentTimeMillis());
        json.put("purchaseState", purchaseState);
        json.put("purchaseToken", purchaseToken);
        json.put("acknowledged", false);
        originalJson = new JSONObject(json).toString();
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<String>();
        skus.add(productId);
        return skus;
    }

    /** Nothing here acknowledges a purchase. */
    public boolean isAcknowledged() {
        return false;
    }
}
