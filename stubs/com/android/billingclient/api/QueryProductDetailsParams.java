/*
 * Stand-in for Google Play Billing's QueryProductDetailsParams: the products asked for. Builders
 * are the objects themselves.
 */
package com.android.billingclient.api;

import java.util.List;

public class QueryProductDetailsParams {

    public static class Product {
        String productId;

        public static Product newBuilder() {
            return new Product();
        }

        public Product setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        /** Only one-time products are on sale here. */
        public Product setProductType(String productType) {
            return this;
        }

        public Product build() {
            return this;
        }
    }

    List<Product> productList;

    public static QueryProductDetailsParams newBuilder() {
        return new QueryProductDetailsParams();
    }

    public QueryProductDetailsParams setProductList(List<Product> productList) {
        this.productList = productList;
        return this;
    }

    public QueryProductDetailsParams build() {
        return this;
    }
}
