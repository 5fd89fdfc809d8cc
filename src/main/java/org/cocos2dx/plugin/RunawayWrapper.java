/*
 * Connects a game-side purchase plugin to Google Play Billing: it lists in-app products, starts
 * purchases, consumes finished ones and reports purchases still held by the account. One shared
 * instance, made by getSharedWrapper, owns a single BillingClient whose purchases listener, set up
 * in the constructor, receives every purchase-flow outcome. Each result goes to the static iapRef
 * through PluginWrapper.onResult, with a status code (0 success, 1 failure, 2 user cancel), the
 * name of the operation and a payload string. getProducts, payForProduct and
 * processUnConsumedPurchases each ask isProductDetailsUnsupported first and fall back to
 * SkuDetails-based twins when it returns true. A purchase moves from payForProduct to the
 * listener's confirmTransaction report, and then to closeTransaction, which consumes it by its
 * purchase token.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class RunawayWrapper implements InterfaceLifeCycle
{
    protected static final String TAG = "RunawayWrapper";
    /**
     * Stays null until setPluginContext receives a non-null context, so a non-null value also
     * shows that the lifecycle listeners have been registered.
     */
    private Context context;
    private boolean debug = false;
    /**
     * Static, so every instance reports to the same receiver; setIAPRef must run before any
     * billing callback fires, because every onResult call in this class passes this value.
     */
    private static RunawayIAP iapRef;
    /**
     * The constructor sets this to true, so once the shared wrapper exists configDeveloperInfo
     * returns at its first check.
     */
    private static boolean isInited = false;
    /**
     * Holds the lazily created singleton handed out by getSharedWrapper.
     */
    private static RunawayWrapper mAdapter = null;
    /**
     * Written by the constructor from the activity's package name; public and static, so other
     * classes can read it without an instance.
     */
    public static String mPackageName;

    /**
     * The only billing connection this class uses; product queries, billing flows, consumes and
     * purchase queries all go through it, and onDestroy closes it.
     */
    private BillingClient billingClient;

    /**
     * Protected so callers go through getSharedWrapper; PluginLifeCycleListeners.getActivity()
     * must already return an Activity, since it is used both to build the client and to read the
     * package name.
     */
    protected RunawayWrapper()
    {
        Log.d(TAG, "Initialising purchasing wrapper.");

        Activity activity = PluginLifeCycleListeners.getActivity();

        // This listener is where launchBillingFlow outcomes from payForProduct and
        // payForProductDeprecated come back, since neither method reads the flow's result itself.
        billingClient = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
                // The response code chooses the report: OK sends one result per purchase,
                // USER_CANCELED sends code 2 and every other code sends code 1.
                int resultCode = result.getResponseCode();
                switch (resultCode) {
                    case BillingClient.BillingResponseCode.OK:
                        if (purchases != null) {
                            Log.d(TAG, "Successfully received purchases. Sending to game.");

                            // Send the transaction to the game for processing.
                            for (Purchase purchase : purchases) {
                                // Each purchase in the list is reported separately, so a batch
                                // holding two PURCHASED entries produces two confirmTransaction
                                // results.
                                int purchaseState = purchase.getPurchaseState();
                                if (purchaseState == Purchase.PurchaseState.PURCHASED) {
                                    Log.d(TAG, "Processing PURCHASED purchase.");
                                    // Code 0 with the purchase's original JSON; the purchase stays
                                    // unconsumed until the game calls closeTransaction with its
                                    // token, and until then processUnConsumedPurchases reports it
                                    // again.
                                    PluginWrapper.onResult(iapRef, 0, "confirmTransaction", "Product purchase success", purchase.getOriginalJson());
                                } else if (purchaseState == Purchase.PurchaseState.PENDING) {
                                    // Purchase is pending, do not process it.
                                    Log.d(TAG, "Skipping PENDING purchase");
                                    // The pending purchase is reported as a code 1 with an empty
                                    // payload; a later processUnConsumedPurchases call reports it
                                    // once its state reads PURCHASED.
                                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase is pending. It will be processed once payment is complete.", "");
                                } else {
                                    // Unknown purchase state, skip it.
                                    Log.d(TAG, "Skipping purchase in unsupported state: " + purchaseState);
                                    // States other than PURCHASED and PENDING are also reported as
                                    // code 1 with an empty payload, so the game receives no
                                    // purchase data for them.
                                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase in unsupported state.", "");
                                }
                            }
                        } else {
                            // An OK response with a null list sends nothing to the game.
                            Log.d(TAG, "Successfully received purchases message, no purchases to process.");
                        }
                        break;
                    case BillingClient.BillingResponseCode.USER_CANCELED:
                        Log.d(TAG, "Failed to confirm purchase, user cancelled.");
                        // Code 2 appears only here, letting the game tell a user cancel apart from
                        // a failure.
                        PluginWrapper.onResult(iapRef, 2, "payForProduct", "Product purchase cancelled", "");
                        break;
                    default:
                        Log.d(TAG, "Failed to confirm purchase: " + result.getResponseCode() + " - " + result.getDebugMessage());
                        // The billing response code and debug message go only to the log; the game
                        // just gets a code 1.
                        PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed", "");
                }
            }
        }).enablePendingPurchases().build();

        // The connection starts asynchronously, so the constructor returns before setup ends; both
        // callbacks only log, which is why readiness is checked later with isReady instead of
        // being tracked in a field.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d(TAG, "Billing setup finished: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.d(TAG, "Billing service disconnected!");
            }
        });

        // Set after the client is built, so a failure while building leaves the package name unset
        // and the singleton uncreated.
        RunawayWrapper.mPackageName = activity.getPackageName();
        // Marks the wrapper initialised, which makes configDeveloperInfo a no-op.
        RunawayWrapper.isInited = true;
    }

    public void setPluginContext(Context context)
    {
        // Only the first non-null context registers the plugin and its listeners, so repeated
        // calls do not add duplicate listeners; a null argument leaves the field null and lets a
        // later call register.
        if (this.context == null) {
            this.context = context;
            // Register plugin listeners
            PluginLifeCycleListeners.registerPlugin(this);
            // add listeners
            PluginLifeCycleListeners.addOnDestroyListener(this);
            PluginLifeCycleListeners.addOnStartListener(this);
            PluginLifeCycleListeners.addOnStopListener(this);
            PluginLifeCycleListeners.addOnPauseListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
            PluginLifeCycleListeners.addOnRestartListener(this);
            PluginLifeCycleListeners.addOnActivityResultListener(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
        }
    }

    /**
     * Writes the static receiver, so the last call wins for all instances.
     */
    public void setIAPRef(RunawayIAP iapRef) {
        RunawayWrapper.iapRef = iapRef;
    }

    /**
     * The first call runs the constructor, building the client and starting the connection; every
     * later call returns that same instance.
     */
    public static RunawayWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new RunawayWrapper();
        }

        return mAdapter;
    }

    /**
     * The cpInfo table is not read; because the constructor already set isInited, the call returns
     * at once on the shared wrapper.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        if (RunawayWrapper.isInited) {
            return;
        }
        RunawayWrapper.isInited = true;
    }

    public void getProducts(Hashtable<String, String> productsInfo) {
        // A raw list, so it can go both to the deprecated method's List<String> parameter and to
        // the cast loop below.
        final ArrayList skuList = new ArrayList();
        if (productsInfo.containsKey("items")) {
            // The pipe sits in a character class because a bare | is regex alternation; "a|b"
            // splits into ids "a" and "b", and a table without "items" leaves the list empty.
            skuList.addAll(Arrays.asList(productsInfo.get("items").split("[|]")));
        }
        // The check runs on every call, so the path is chosen again each time and not fixed once
        // at startup.
        if (isProductDetailsUnsupported()) {
            getProductsDeprecated(skuList);
            return;
        }

        Log.d(TAG, "Requesting products.");

        // The query is handed to PluginWrapper.runOnNewThread below; the result arrives later in
        // the response listener, not when this method returns.
        Runnable requestProductsRunnable = new Runnable() {
            public void run() {
                // Construct the parameters for the ProductDetails query.
                List<QueryProductDetailsParams.Product> queryProducts = new ArrayList<>();
                // Each requested id is queried as a one-time INAPP product, so subscription ids
                // get no details here.
                for (String productName : (ArrayList<String>)skuList) {
                    queryProducts.add(
                        QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productName)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()
                    );
                }
                QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                        .setProductList(queryProducts)
                        .build();

                // The listener sends exactly one getProducts report: success with the bundle JSON,
                // or a code 1 failure.
                billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                        try {
                            // Both an OK code and a non-null list are needed; anything else is
                            // reported as a code 1 failure.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                                Log.d(TAG, "Successfully retrieved product sku details'. Parsing into game format.");

                                // Parse the response into a JSON object format for the game to deserialize.
                                ArrayList<String> skuDetailsJsonList = new ArrayList<>();
                                for (ProductDetails details : productDetails) {
                                    // Only the one-time offer is read, which matches the INAPP
                                    // type set on the query.
                                    ProductDetails.OneTimePurchaseOfferDetails purchaseDetails = details.getOneTimePurchaseOfferDetails();
                                    String currencyCode = purchaseDetails.getPriceCurrencyCode();
                                    // Micros are millionths of the currency unit, so 1990000
                                    // becomes 1.99, which %s later prints as "1.99".
                                    Double priceMicros = purchaseDetails.getPriceAmountMicros() / 1000000.0;
                                    // Each product becomes one flat JSON object; the locale
                                    // argument is null, which String.format writes as the text
                                    // null.
                                    skuDetailsJsonList.add(String.format(
                                        "{\"detail\":\"%s\",\"currency\":\"%s\",\"displayPrice\":\"%s\",\"price\":\"%s\",\"sku\":\"%s\",\"title\":\"%s\",\"locale\":\"%s\"}",
                                        details.getDescription(),
                                        currencyCode,
                                        purchaseDetails.getFormattedPrice(),
                                        priceMicros,
                                        details.getProductId(),
                                        details.getTitle(),
                                        null // locale is not provided
                                    ));
                                }
                                // Objects are joined with commas inside a "bundles" array, so two
                                // products give {"bundles":[{...},{...}]} and an empty list gives
                                // {"bundles":[]}.
                                String output = String.format("{\"bundles\":[%s]}", TextUtils.join(",", skuDetailsJsonList));

                                // Code 0 carries the bundle JSON as its payload for the game to
                                // parse.
                                PluginWrapper.onResult(iapRef, 0, "getProducts", "Get Products succeeded", output);
                            } else {
                                Log.d(TAG, "Failed to retrieve product sku details': " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                                PluginWrapper.onResult(iapRef, 1, "getProducts", "Get Products failed", "");
                            }
                        } catch (Exception e) {
                            // An exception while building the JSON is reported with the same code
                            // 1 failure and empty payload as a non-OK response, so the game sees
                            // one failure shape.
                            Log.d(TAG, "Failed to retrieve product sku details', exception caught: " + e.getMessage());
                            e.printStackTrace();
                            PluginWrapper.onResult(iapRef, 1, "getProducts", "Get Products failed", "");
                        }
                    }
                });
            }
        };

        PluginWrapper.runOnNewThread(requestProductsRunnable);
    }

    /**
     * Starts a purchase for cpInfo's "sku"; the outcome is not reported here but by the purchases
     * listener set up in the constructor.
     */
    public void payForProduct(Hashtable<String, String> cpInfo) {
        if (isProductDetailsUnsupported()) {
            payForProductDeprecated(cpInfo);
            return;
        }

        // The runnable is passed to PluginWrapper.runOnMainThread below, so the query, and with it
        // the launch that follows, begins from that runner.
        Runnable purchaseRunnable = new Runnable() {
            public void run() {
                try {
                    // Extract the SKU to be purchased.
                    String sku = cpInfo.get("sku");

                    // A missing "sku" key ends the attempt right away with a code 1 report and no
                    // billing call.
                    if (sku != null) {
                        // Get the SKU details
                        List<QueryProductDetailsParams.Product> productList = Collections.singletonList(QueryProductDetailsParams.Product.newBuilder().setProductId(sku).setProductType(BillingClient.ProductType.INAPP).build());
                        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();
    
                        billingClient.queryProductDetailsAsync(queryProductDetailsParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails) {
                                int purchaseResult = billingResult.getResponseCode();
                                // A non-OK query code is sent to the game inside the failure
                                // message, so the code is visible without the log.
                                if (purchaseResult == BillingClient.BillingResponseCode.OK) {
                                    if (productDetails != null && !productDetails.isEmpty()) {
                                        // Launch the billing flow
                                        Log.d(TAG, "Successfully retrieved details for product. Launching billing flow.");
                                        // Only the first returned details object is used; with a
                                        // single id in the query, that is the requested product.
                                        ProductDetails details = productDetails.get(0);
                                        details.getOneTimePurchaseOfferDetails();
                                        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = Collections.singletonList(
                                            BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details).build()
                                        );

                                        // The launch result is not read; success, cancel and
                                        // failure all reach the game through onPurchasesUpdated.
                                        billingClient.launchBillingFlow(PluginLifeCycleListeners.getActivity(), BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build());
                                    } else {
                                        Log.d(TAG, "Failed to pay for product, no products to process.");
                                        // An OK query that finds no details, for example an
                                        // unknown id, is reported as code 1 instead of launching
                                        // an empty flow.
                                        PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed - no SKU details found", "");
                                    }
                                } else {
                                    Log.d(TAG, "Failed to pay for product: " + purchaseResult + " - " + billingResult.getDebugMessage());
                                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed - response code " + purchaseResult, "");
                                }
                            }});
                    } else {
                        Log.d(TAG, "Failed to pay for product, no SKU provided");
                        PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed - no SKU provided", "");
                    }
                } catch (Exception e) {
                    // This catch covers building and sending the query; it reports a generic code
                    // 1 failure with the exception text logged only.
                    Log.d(TAG, "Failed to pay for product, exception caught: " + e.getMessage());
                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed", "");
                }
            }
        };

        PluginWrapper.runOnMainThread(purchaseRunnable);
    }

    /**
     * Consumes a purchase the game has confirmed; cpInfo needs "sku", "purchaseToken" and
     * "transactionId", and the token can be read from the original JSON sent with
     * confirmTransaction.
     */
    public void closeTransaction(Hashtable<String, String> cpInfo) {
        // Run on the main thread.
        Runnable closeTransactionRunnable = new Runnable() {
            public void run() {
                // The sku is used only in the log; the consume itself goes by purchase token
                // alone.
                final String sku = cpInfo.get("sku");
                final String purchaseToken = cpInfo.get("purchaseToken");

                // Returned to the game once the purchase has been consumed.
                final String transactionId = cpInfo.get("transactionId");

                // Any of the three keys missing ends with a code 1 report under the payForProduct
                // name and no consume call.
                if (sku != null && purchaseToken != null && transactionId != null) {
                    try {
                        Log.i(TAG, "Purchased sku = " + sku);
                        Log.d(TAG, "Attempting to consume a purchase.");

                        // Consuming removes the purchase from the account's unconsumed list, so
                        // processUnConsumedPurchases stops reporting it and the product can be
                        // bought again.
                        ConsumeParams consumeParams =
                            ConsumeParams.newBuilder()
                                .setPurchaseToken(purchaseToken)
                                .build();

                        ConsumeResponseListener listener = new ConsumeResponseListener() {
                            @Override
                            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                int resultCode = billingResult.getResponseCode();
                                if (resultCode == BillingClient.BillingResponseCode.OK) {
                                    // Consumption completed successfully, inform the game.
                                    Log.d(TAG, "Consumption successful, notifying game.");

                                    // The game's own transactionId is echoed back, so "T1" yields
                                    // the payload {"transactionId":"T1"}.
                                    String output = String.format(
                                        "{\"transactionId\":\"%s\"}",
                                        transactionId
                                    );

                                    PluginWrapper.onResult(iapRef, 0, "closeTransaction", "Purchase Succeeded", output);
                                } else {
                                    Log.d(TAG, "Failed to consume purchase: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                                    // A failed consume is reported under the payForProduct name
                                    // with the billing response code added to the message.
                                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed - billing response " + resultCode, "");
                                }
                            }
                        };

                        // The call returns at once; the game hears about the outcome only when the
                        // listener above runs.
                        billingClient.consumeAsync(consumeParams, listener);
                    } catch (Exception e) {
                        Log.i(TAG, "Failed to consume IAP purchase.");
                        Log.d(TAG, "Failed to consume purchase, exception caught: " + e.getMessage());
                        e.printStackTrace();
                        // An exception while building or sending the consume is reported as a
                        // generic code 1 failure under payForProduct.
                        PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed", "");
                    }
                } else {
                    Log.d(TAG, "Failed to consume purchase, missing critical data.");
                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "Product purchase failed - no SKU or purchaseToken provided", "");
                }
            }
        };

        PluginWrapper.runOnMainThread(closeTransactionRunnable);
    }

    /**
     * Reports purchases the account still holds; the game is expected to confirm and then close
     * each one through closeTransaction.
     */
    public void processUnConsumedPurchases() {
        if (isProductDetailsUnsupported()) {
            processUnConsumedPurchasesDeprecated();
            return;
        }

        // If the connection has not finished setup, the method only logs and returns, so the game
        // gets no result and must call again later.
        if (!billingClient.isReady()) {
            Log.d(TAG, "Failed to process unconsumed purchases, billing client is not ready yet.");
            return;
        }

        PurchasesResponseListener listener = new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Processing unconsumed purchases.");

                    // Send the transaction to the game for processing.
                    for (Purchase purchase : purchases) {
                        Log.d(TAG, "Purchase Skus: " + purchase.getSkus());

                        // The order id decides whether the purchase can be handed to the game.
                        String orderId = purchase.getOrderId();

                        // Only a non-null empty order id is discarded; a null order id falls
                        // through to the state checks, so "" is consumed silently while null can
                        // still be reported.
                        if (orderId != null && orderId.isEmpty()) {
                            // Purchases with an empty orderId cannot be processed, consume them.
                            Log.d(TAG, "Purchase has no orderId and cannot be processed. Discarding it.");
                            Log.d(TAG, "Purchase JSON: " + purchase.getOriginalJson());

                            // The discard uses the purchase's own token, and no result is sent to
                            // the game for it.
                            ConsumeParams consumeParams =
                                ConsumeParams.newBuilder()
                                    .setPurchaseToken(purchase.getPurchaseToken())
                                    .build();

                            // The listener captures the loop's purchase so its JSON can be logged
                            // once the consume result arrives.
                            ConsumeResponseListener listener = new ConsumeResponseListener() {
                                @Override
                                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                        // Consumption completed successfully.
                                        Log.d(TAG, "Successfully discarded purchase.");
                                    } else {
                                        Log.d(TAG, "Failed to discard purchase: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                                    }

                                    // Log the purchase regardless of success.
                                    Log.d(TAG, "Purchase JSON: " + purchase.getOriginalJson());
                                }
                            };

                            // Each discard is started without waiting, so several consumes may be
                            // in flight while the loop goes on.
                            billingClient.consumeAsync(consumeParams, listener);

                        } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                            // Purchase has been bought, but not consumed.
                            if (purchase.isAcknowledged()) {
                                // Purchase has already been acknowledged, send it to the game again for confirmation.
                                Log.d(TAG, "Purchase has already been acknowledged (reward already given), consuming to remove from the client's cache.");
                                // Acknowledged and unacknowledged purchases are both sent as code
                                // 0 confirmTransaction with the original JSON; only the message
                                // text differs, and neither is consumed here.
                                PluginWrapper.onResult(iapRef, 0, "confirmTransaction", "Confirming previously acknowledged purchase", purchase.getOriginalJson());
                            } else {
                                // Purchase needs to be fully processed by the game.
                                Log.d(TAG, "Processing unconsumed purchase: " + purchase.getOrderId());
                                // Same report as a fresh purchase from onPurchasesUpdated, so the
                                // game handles recovered and new purchases alike.
                                PluginWrapper.onResult(iapRef, 0, "confirmTransaction", "Purchase Succeeded", purchase.getOriginalJson());
                            }
                        } else {
                            // Purchase isn't in PURCHASED state, so it is not processed.
                            Log.d(TAG, "Purchase in unsupported state: " + purchase.getPurchaseState() + "\nWas it acknowledged? " + purchase.isAcknowledged());
                        }
                    }
                } else {
                    // A failed query is only logged; the game receives nothing.
                    Log.d(TAG, "Failed to process unconsumed purchases: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                }
            }
        };

        // Query for all unconsumed purchases.
        billingClient.queryPurchasesAsync(
            QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(),
            listener
        );
    }

    // Checks whether the ProductDetails API is supported; otherwise the SkuDetails API is used.
    public boolean isProductDetailsUnsupported()
    {
        // Any response code other than OK, whatever its cause, sends getProducts, payForProduct
        // and processUnConsumedPurchases down their SkuDetails paths.
        return billingClient.isFeatureSupported("fff").getResponseCode() != BillingClient.BillingResponseCode.OK;
    }

    // DEPRECATED
    public void getProductsDeprecated(List<String> skuList) {
        // Same contract as getProducts: one getProducts report with the same bundle JSON shape,
        // built from SkuDetails.
        Log.d(TAG, "[Deprecated] Requesting products.");

        // Handed to PluginWrapper.runOnNewThread, as in the newer path, so this method returns
        // before the query runs.
        Runnable requestProductsRunnable = () -> {
            // Retrieve the details for all IAP purchases
            SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(skuList).build();

            // The callback's parameter is named productDetails but holds SkuDetails objects.
            billingClient.querySkuDetailsAsync(params, (billingResult, productDetails) -> {
                // Called asynchronously when the response is received
                try {
                    // Needs both an OK code and a non-null list; otherwise the game gets a code 1
                    // failure.
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && productDetails != null) {
                        Log.d(TAG, "[Deprecated] Successfully retrieved product sku details'. Parsing into game format.");

                        // Parse the response into a JSON object format for the game to deserialize.
                        ArrayList<String> skuDetailsJsonList = new ArrayList<>();
                        for (SkuDetails details : productDetails) {
                            // Fields match the newer path; getPrice supplies the display string
                            // and the micros are divided to give, for example, 1.99 from 1990000.
                            skuDetailsJsonList.add(String.format(
                                "{\"detail\":\"%s\",\"currency\":\"%s\",\"displayPrice\":\"%s\",\"price\":\"%s\",\"sku\":\"%s\",\"title\":\"%s\",\"locale\":\"%s\"}",
                                details.getDescription(),
                                details.getPriceCurrencyCode(),
                                details.getPrice(),
                                details.getPriceAmountMicros() / 1000000.0,
                                details.getSku(),
                                details.getTitle(),
                                null // locale is not provided
                            ));
                        }
                        // Zero products give {"bundles":[]}, the same as the newer path.
                        String output = String.format("{\"bundles\":[%s]}", TextUtils.join(",", skuDetailsJsonList));

                        // Messages here carry a [Deprecated] prefix, which is the only difference
                        // the game sees between the two paths.
                        PluginWrapper.onResult(iapRef, 0, "getProducts", "[Deprecated] Get Products succeeded", output);
                    } else {
                            Log.d(TAG, "[Deprecated] Failed to retrieve product sku details': " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
                            PluginWrapper.onResult(iapRef, 1, "getProducts", "[Deprecated] Get Products failed", "");
                    }
                } catch (Exception e) {
                    // An exception during parsing is reported as the same code 1 failure as a
                    // non-OK response.
                    Log.d(TAG, "[Deprecated] Failed to retrieve product sku details', exception caught: " + e.getMessage());
                    e.printStackTrace();
                    PluginWrapper.onResult(iapRef, 1, "getProducts", "[Deprecated] Get Products failed", "");
                }
            });
        };

        PluginWrapper.runOnNewThread(requestProductsRunnable);
    }

    // DEPRECATED
    public void payForProductDeprecated(Hashtable<String, String> cpInfo) {
        // Handed to PluginWrapper.runOnMainThread below, like payForProduct.
        Runnable purchaseRunnable = () -> {
            try {
                // Extract the SKU to be purchased.
                String sku = cpInfo.get("sku");

                // A missing "sku" key ends with a code 1 report and no query.
                if (sku != null) {
                    // Get the SKU details
                    SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(BillingClient.SkuType.INAPP).setSkusList(Collections.singletonList(sku)).build();

                    // The id is queried alone so the first returned entry is the product to buy.
                    billingClient.querySkuDetailsAsync(params, (billingResult, productDetails) -> {
                        int purchaseResult = billingResult.getResponseCode();
                        if (purchaseResult == BillingClient.BillingResponseCode.OK) {
                            if (productDetails != null && !productDetails.isEmpty()) {
                                // Launch the billing flow
                                Log.d(TAG, "[Deprecated] Successfully retrieved details for product. Launching billing flow.");
                                // Only the first entry is used.
                                SkuDetails details = productDetails.get(0);
                                // The flow is built from SkuDetails; its outcome arrives at the
                                // purchases listener from the constructor, as with the newer path.
                                billingClient.launchBillingFlow(PluginLifeCycleListeners.getActivity(), BillingFlowParams.newBuilder().setSkuDetails(details).build());
                            } else {
                                Log.d(TAG, "[Deprecated] Failed to pay for product, no products to process.");
                                // An OK response with no details is reported as code 1 rather than
                                // launching an empty flow.
                                PluginWrapper.onResult(iapRef, 1, "payForProduct", "[Deprecated] Product purchase failed - no SKU details found", "");
                            }
                        } else {
                            Log.d(TAG, "[Deprecated] Failed to pay for product: " + purchaseResult + " - " + billingResult.getDebugMessage());
                            // The non-OK response code is put into the failure message sent to the
                            // game.
                            PluginWrapper.onResult(iapRef, 1, "payForProduct", "[Deprecated] Product purchase failed - response code " + purchaseResult, "");
                        }
                    });
                } else {
                    Log.d(TAG, "[Deprecated] Failed to pay for product, no SKU provided");
                    PluginWrapper.onResult(iapRef, 1, "payForProduct", "[Deprecated] Product purchase failed - no SKU provided", "");
                }
            } catch (Exception e) {
                Log.d(TAG, "[Deprecated] Failed to pay for product, exception caught: " + e.getMessage());
                // Exceptions while building or sending the query become a generic code 1 failure.
                PluginWrapper.onResult(iapRef, 1, "payForProduct", "[Deprecated] Product purchase failed", "");
            }
        };

        PluginWrapper.runOnMainThread(purchaseRunnable);
    }

    // DEPRECATED
    public void processUnConsumedPurchasesDeprecated() {
        // As in the newer path, an unready client means only a log line and no result for the
        // game.
        if (!billingClient.isReady()) {
            Log.d(TAG, "[Deprecated] Failed to process unconsumed purchases, billing client is not ready yet.");
            return;
        }

        // The string-type overload of queryPurchasesAsync lists INAPP purchases; the branches
        // below mirror processUnConsumedPurchases.
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "[Deprecated] Processing unconsumed purchases.");

                // Send the transaction to the game for processing.
                for (Purchase purchase : purchases) {
                    // Logs the product ids held in each purchase before it is handled.
                    Log.d(TAG, "[Deprecated] Purchase Skus: " + purchase.getSkus());

                    String orderId = purchase.getOrderId(); // Can be null.

                    // Only a non-null empty order id leads to a silent consume; null falls through
                    // to the state checks.
                    if (orderId != null && orderId.isEmpty()) {
                        // Purchases with an empty orderId cannot be processed, consume them.
                        Log.d(TAG, "[Deprecated] Purchase has no orderId and cannot be processed. Discarding it. JSON: " + purchase.getOriginalJson());
                        // Consumed by the purchase's own token, without telling the game.
                        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

                        // The purchase is captured so its JSON can be logged once the consume
                        // finishes, whether or not it succeeded.
                        billingClient.consumeAsync(consumeParams, (consumeBillingResult, s) -> {
                            if (consumeBillingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Consumption completed successfully.
                                Log.d(TAG, "[Deprecated] Successfully discarded purchase.");
                            } else {
                                Log.d(TAG, "[Deprecated] Failed to discard purchase: " + consumeBillingResult.getResponseCode() + " - " + consumeBillingResult.getDebugMessage());
                            }

                            // Log the purchase regardless of success.
                            Log.d(TAG, "[Deprecated] Purchase JSON: " + purchase.getOriginalJson());
                        });
                    } else if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        // Both acknowledged and unacknowledged PURCHASED entries are sent as code
                        // 0 confirmTransaction; only the message differs.
                        if (purchase.isAcknowledged()) {
                            // Purchase has already been acknowledged, send it to the game again for confirmation.
                            Log.d(TAG, "[Deprecated] Purchase has already been acknowledged (reward already given), consuming to remove from the client's cache.");
                            PluginWrapper.onResult(iapRef, 0, "confirmTransaction", "[Deprecated] Confirming previously acknowledged purchase", purchase.getOriginalJson());
                        } else {
                            // Purchase needs to be fully processed by the game.
                            Log.d(TAG, "[Deprecated] Processing unconsumed purchase: " + purchase.getOrderId());
                            // Same payload as a fresh purchase, so the game handles it through its
                            // normal confirm-then-close flow.
                            PluginWrapper.onResult(iapRef, 0, "confirmTransaction", "[Deprecated] Purchase Succeeded", purchase.getOriginalJson());
                        }
                    } else {
                        // Purchase isn't in PURCHASED state, so it is not processed.
                        Log.d(TAG, "[Deprecated] Purchase in unsupported state: " + purchase.getPurchaseState() + "\nWas it acknowledged? " + purchase.isAcknowledged());
                    }
                }
            } else {
                // A failed query is only logged; no result reaches the game.
                Log.d(TAG, "[Deprecated] Failed to process unconsumed purchases: " + billingResult.getResponseCode() + " - " + billingResult.getDebugMessage());
            }
        });
    }

    //lifecycle
    public void onCreate(Bundle bundle)
    {
        // Only logs; the client was already set up in the constructor.
        Log.i(TAG, "RunawayWrapper ON_CREATE");
    }

    /**
     * Closes the billing connection when the activity is destroyed.
     */
    public void onDestroy() {
        Log.d(TAG, "Destroying purchasing wrapper.");
        // endConnection runs only on a ready client; this class never starts the connection again,
        // so later calls on the shared instance find the client not ready.
        if (billingClient.isReady()) {
            billingClient.endConnection();
        }
    }

    /**
     * Returns false for every request without reading it.
     */
    public boolean onActivityResult(int requestCode, final int resultCode, Intent data) { return false; }
    public void onStart() { }
    public void onStop() { }
    public void onPause() { }
    public void onResume() { }
    public void onRestart() { }
    public boolean onBackPressed()
    {
        return false;
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Stores the flag; none of the logging in this class depends on it.
     */
    public void setDebugMode(boolean debug) {
        this.debug = debug;
    }

    /**
     * A fixed version string, separate from the billing library's version.
     */
    public String getSDKVersion() {
        return "1.0.0";
    }

    /**
     * Also a fixed string, equal to the SDK version above.
     */
    public String getPluginVersion() {
        return "1.0.0";
    }

}
