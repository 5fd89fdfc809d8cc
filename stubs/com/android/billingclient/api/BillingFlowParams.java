/*
 * Stand-in for Google Play Billing's BillingFlowParams: the product that a billing flow sells.
 * Builders are the objects themselves.
 */
package com.android.billingclient.api;

import java.util.List;

public class BillingFlowParams {

    public static class ProductDetailsParams {
        ProductDetails productDetails;

        public static ProductDetailsParams newBuilder() {
            return new ProductDetailsParams();
        }

        public ProductDetailsParams setProductDetails(ProductDetails productDetails) {
            this.productDetails = productDetails;
            return this;
        }

        public ProductDetailsParams build() {
            return this;
        }
    }

    String productId;

    public static BillingFlowParams newBuilder() {
        return new BillingFlowParams();
    }

    public BillingFlowParams setProductDetailsParamsList(List<ProductDetailsParams> productDetailsParamsList) {
        // Keeps only the first entry's product id; the library's BillingFlowParams keeps the whole
        // list.
        productId = productDetailsParamsList.get(0).productDetails.getProductId();
        return this;
    }

    public BillingFlowParams setSkuDetails(SkuDetails skuDetails) {
        productId = skuDetails.getSku();
        return this;
    }

    public BillingFlowParams build() {
        return this;
    }
}
