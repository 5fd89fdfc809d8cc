/*
 * Stand-in for Google Play Billing's older SkuDetailsParams: the products asked for. Builders are
 * the objects themselves.
 */
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    List<String> skusList;

    public static SkuDetailsParams newBuilder() {
        return new SkuDetailsParams();
    }

    /** Only one-time products are on sale here. */
    public SkuDetailsParams setType(String type) {
        return this;
    }

    public SkuDetailsParams setSkusList(List<String> skusList) {
        this.skusList = skusList;
        return this;
    }

    public SkuDetailsParams build() {
        return this;
    }
}
