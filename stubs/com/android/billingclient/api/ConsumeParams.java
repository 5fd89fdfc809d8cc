/*
 * Stand-in for Google Play Billing's ConsumeParams: the purchase to consume. Builders are the
 * objects themselves.
 */
package com.android.billingclient.api;

public class ConsumeParams {

    String purchaseToken;

    public static ConsumeParams newBuilder() {
        return new ConsumeParams();
    }

    public ConsumeParams setPurchaseToken(String purchaseToken) {
        this.purchaseToken = purchaseToken;
        return this;
    }

    public ConsumeParams build() {
        return this;
    }
}
