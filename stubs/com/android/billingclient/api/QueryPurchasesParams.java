/*
 * Stand-in for Google Play Billing's QueryPurchasesParams. Builders are the objects themselves.
 */
package com.android.billingclient.api;

public class QueryPurchasesParams {

    public static QueryPurchasesParams newBuilder() {
        return new QueryPurchasesParams();
    }

    /** Only one-time products are on sale here. */
    public QueryPurchasesParams setProductType(String productType) {
        return this;
    }

    public QueryPurchasesParams build() {
        return this;
    }
}
