/*
 * Stand-in for Google Play Billing's client (com.android.billingclient.api.BillingClient); no Play
 * Store runs here. It answers unpaid: a billing flow ends with the buyer leaving without paying
 * and nothing is owned, unless the store's side (a test or the start example) has called
 * payInNextBillingFlow. The product catalogue is the store's side too (addProduct), and so is the
 * Play Store's feature set (setFeatureSupported). Answers come at once, on the caller's thread.
 * Builders are the objects themselves. Logs what it receives under "BillingClient".
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int FEATURE_NOT_SUPPORTED = -2;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class ProductType {
        public static final String INAPP = "inapp";
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final String TAG = "BillingClient";
    private static final Map<String, ProductDetails> catalogue = new ConcurrentHashMap<String, ProductDetails>();
    private static final List<Purchase> owned = new CopyOnWriteArrayList<Purchase>();
    private static final Set<String> unsupportedFeatures = ConcurrentHashMap.newKeySet();
    private static String nextOrderId = null;
    private static int nextPurchaseState;

    private final Context context;
    private PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(Context context) {
        this.context = context;
    }

    /** The store's side: a product on sale, priced in micros of the currency. */
    public static void addProduct(String productId, String title, String description,
                                               long priceAmountMicros, String currencyCode) {
        catalogue.put(productId, new ProductDetails(productId, title, description, priceAmountMicros, currencyCode));
    }

    /** The store's side: the buyer pays in the next billing flow, giving this order (PurchaseState). */
    public static void payInNextBillingFlow(String orderId, int purchaseState) {
        nextOrderId = orderId;
        nextPurchaseState = purchaseState;
    }

    /** The device's side: whether its Play Store offers a feature (all do unless set otherwise). */
    public static void setFeatureSupported(String feature, boolean supported) {
        if (supported) {
            unsupportedFeatures.remove(feature);
        } else {
            unsupportedFeatures.add(feature);
        }
    }

    public static BillingClient newBuilder(Context context) {
        return new BillingClient(context);
    }

    public BillingClient setListener(PurchasesUpdatedListener listener) {
        this.listener = listener;
        return this;
    }

    public BillingClient enablePendingPurchases() {
        return this;
    }

    public BillingClient build() {
        return this;
    }

    public void startConnection(BillingClientStateListener stateListener) {
        Log.d(TAG, "startConnection");
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        Log.d(TAG, "endConnection");
        ready = false;
    }

    public BillingResult isFeatureSupported(String feature) {
        return unsupportedFeatures.contains(feature)
                ? new BillingResult(BillingResponseCode.FEATURE_NOT_SUPPORTED, "Not offered by this Play Store: " + feature)
                : new BillingResult(BillingResponseCode.OK, "");
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        List<String> ids = new ArrayList<String>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            ids.add(product.productId);
        }
        List<ProductDetails> found = find(ids);
        listener.onProductDetailsResponse(answer(found, ids), found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<ProductDetails> found = find(params.skusList);
        List<SkuDetails> skus = null;
        if (found != null) {
            skus = new ArrayList<SkuDetails>();
            for (ProductDetails details : found) {
                skus.add(new SkuDetails(details));
            }
        }
        listener.onSkuDetailsResponse(answer(found, params.skusList), skus);
    }

    /** The catalogue's details for each id, or null when the list is empty or holds an unknown id. */
    private static List<ProductDetails> find(List<String> ids) {
        Log.d(TAG, "query products " + ids);
        List<ProductDetails> found = new ArrayList<ProductDetails>();
        for (String id : ids) {
            if (!catalogue.containsKey(id)) {
                return null;
            }
            found.add(catalogue.get(id));
        }
        return found.isEmpty() ? null : found;
    }

    private static BillingResult answer(List<?> found, List<String> ids) {
        return found == null
                ? new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE, "Not on sale: " + ids)
                : new BillingResult(BillingResponseCode.OK, "");
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Log.d(TAG, "launchBillingFlow " + params.productId);
        if (nextOrderId == null) {
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED, "The buyer left without paying"), null);
        } else {
            Purchase purchase = new Purchase(nextOrderId, context.getPackageName(), params.productId, nextPurchaseState);
            nextOrderId = null;
            owned.add(purchase);
            List<Purchase> purchases = new ArrayList<Purchase>();
            purchases.add(purchase);
            listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK, ""), purchases);
        }
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Log.d(TAG, "consumeAsync " + params.purchaseToken);
        boolean consumed = owned.removeIf(purchase -> purchase.getPurchaseToken().equals(params.purchaseToken));
        listener.onConsumeResponse(consumed
                ? new BillingResult(BillingResponseCode.OK, "")
                : new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "Not owned: " + params.purchaseToken),
                params.purchaseToken);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        queryPurchasesAsync(ProductType.INAPP, listener);
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        Log.d(TAG, "query purchases " + skuType);
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), new ArrayList<Purchase>(owned));
    }
}
