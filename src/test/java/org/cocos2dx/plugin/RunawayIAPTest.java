/*
 * Drives the RunawayIAP plugin against the billing stub under Robolectric and checks each result
 * it reports to the game, read back as GameNatives lines. Before each test, a fresh start activity
 * is launched, the wrapper's static adapter is cleared, two products are put in the catalogue, and
 * whatever earlier tests left owned is consumed, because the stub's catalogue, owned list and
 * feature set are static and outlive a test. result(n) waits until n lines exist and then demands
 * exactly n, so an extra report also fails. Turning off feature "fff" sends the plugin down its
 * older SkuDetails path, and the @After method turns it back on.
 */
package org.cocos2dx.plugin;

import static com.galritra.AdsPluginsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.galritra.PlatformStartTest;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.stream.Collectors;

import org.cocos2dx.lib.GameNatives;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RunawayIAPTest {

    /**
     * GameNatives.record joins "onResult", the class, code, method, message and data with spaces,
     * so an empty data string leaves the trailing space seen in the failure expectations.
     */
    private static final String IAP = "onResult org.cocos2dx.plugin.RunawayIAP ";
    /**
     * Added below as 1990000 micros: 1990000 / 1000000 = 1.99, which ProductDetails formats in the
     * default locale as "$1.99".
     */
    private static final String GEMS = "{\"detail\":\"A bag of gems\",\"currency\":\"USD\",\"displayPrice\":\"$1.99\","
            + "\"price\":\"1.99\",\"sku\":\"gems\",\"title\":\"Gems\",\"locale\":\"null\"}";
    /**
     * 500000 micros gives 0.5, shown as "€0.50".
     */
    private static final String COINS = "{\"detail\":\"Coins\",\"currency\":\"EUR\",\"displayPrice\":\"€0.50\","
            + "\"price\":\"0.5\",\"sku\":\"coins\",\"title\":\"Coins\",\"locale\":\"null\"}";

    private ActivityController<? extends Activity> controller;
    private RunawayIAP iap;
    private BillingClient store;

    @Before
    public void launchAndCreatePlugin() throws Exception {
        // The shared wrapper outlives earlier tests' activities: let this activity make its own.
        Field shared = RunawayWrapper.class.getDeclaredField("mAdapter");
        shared.setAccessible(true);
        // The first null is the receiver, which a static field ignores.
        shared.set(null, null);
        controller = PlatformStartTest.launch().setup();
        // A put under the same id replaces the entry, so adding the products again in every test
        // is harmless.
        BillingClient.addProduct("gems", "Gems", "A bag of gems", 1990000, "USD");
        BillingClient.addProduct("coins", "Coins", "Coins", 500000, "EUR");
        iap = (RunawayIAP) PluginWrapper.initPlugin("org.cocos2dx.plugin.RunawayIAP");
        store = BillingClient.newBuilder(RuntimeEnvironment.getApplication()).build();
        // The stub answers each consume on this thread, so nothing is owned once the loop ends.
        for (Purchase purchase : owned()) { // earlier tests' purchases
            store.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(), (r, t) -> { });
        }
        // Counting restarts here, so result(1) is this test's first report.
        GameNatives.calls.clear();
    }

    @After
    public void restoreProductDetailsFeature() {
        BillingClient.setFeatureSupported("fff", true);
    }

    /** The game's n-th result, waiting for the wrapper's threads and the GL thread. */
    private static String result(int n) {
        PlatformStartTest.idleUntil(() -> GameNatives.calls.size() >= n);
        // Fails if more than n results were recorded by the time the wait ends.
        assertEquals(n, GameNatives.calls.size());
        return GameNatives.calls.get(n - 1);
    }

    /** What the store holds as owned. */
    private List<Purchase> owned() {
        List<Purchase> owned = new ArrayList<Purchase>();
        // The stub calls back before returning, so the list is already filled when it is returned.
        store.queryPurchasesAsync(BillingClient.ProductType.INAPP, (r, list) -> owned.addAll(list));
        return owned;
    }

    private String buy(String orderId, int state) {
        BillingClient.payInNextBillingFlow(orderId, state);
        iap.payForProduct(info("sku", "gems"));
        // The purchase's own report comes after all earlier ones, at the next index.
        return result(GameNatives.calls.size() + 1);
    }

    private static JSONObject data(String result) throws Exception {
        // Needs a JSON object in the result: with no '{', indexOf gives -1 and substring throws.
        return new JSONObject(result.substring(result.indexOf('{')));
    }

    @Test
    public void getProductsAnswersEachProductOnBothBillingApis() throws Exception {
        // A '|'-separated list; the bundles come back in the order asked.
        iap.getProducts(info("items", "gems|coins"));
        assertEquals(IAP + "0 getProducts Get Products succeeded {\"bundles\":[" + GEMS + "," + COINS + "]}", result(1));

        BillingClient.setFeatureSupported("fff", false); // "fff": the product-details API
        iap.getProducts(info("items", "gems|coins"));
        // The older API reports the same bundles, with the message marked "[Deprecated]".
        assertEquals(IAP + "0 getProducts [Deprecated] Get Products succeeded {\"bundles\":[" + GEMS + "," + COINS + "]}",
                result(2));
    }

    @Test
    public void getProductsFailsForAnUnknownOrEmptyList() throws Exception {
        // A single unknown id makes the stub's lookup answer ITEM_UNAVAILABLE for the whole list,
        // so code 1 with empty data.
        iap.getProducts(info("items", "gems|unknown"));
        assertEquals(IAP + "1 getProducts Get Products failed ", result(1));

        BillingClient.setFeatureSupported("fff", false);
        iap.getProducts(info());
        assertEquals(IAP + "1 getProducts [Deprecated] Get Products failed ", result(2));
    }

    @Test
    public void payForProductUnpaidEndsInACancel() throws Exception {
        // Nothing was paid in advance, so the stub answers USER_CANCELED, reported as code 2; the
        // log check shows the flow was launched for "gems".
        iap.payForProduct(info("sku", "gems"));

        assertEquals(IAP + "2 payForProduct Product purchase cancelled ", result(1));
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(l -> l.msg.equals("launchBillingFlow gems")));
    }

    @Test
    public void paidPurchaseIsConfirmedAndAPendingOneFails() throws Exception {
        String paid = buy("GPA.1", Purchase.PurchaseState.PURCHASED);
        assertTrue(paid.startsWith(IAP + "0 confirmTransaction Product purchase success {"));
        // Both fields come from the JSON the stub builds for the purchase.
        assertEquals("GPA.1 gems", data(paid).getString("orderId") + " " + data(paid).getString("productId"));

        assertEquals(IAP + "1 payForProduct Product purchase is pending. It will be processed once payment is complete. ",
                buy("GPA.2", Purchase.PurchaseState.PENDING));
    }

    @Test
    public void payForProductFailsForAnUnknownOrMissingSku() throws Exception {
        iap.payForProduct(info("sku", "unknown"));
        // Code 4 is the stub's ITEM_UNAVAILABLE; a missing sku fails before any store call, so no
        // code.
        assertEquals(IAP + "1 payForProduct Product purchase failed - response code 4 ", result(1));
        iap.payForProduct(info());
        assertEquals(IAP + "1 payForProduct Product purchase failed - no SKU provided ", result(2));
    }

    @Test
    public void closeTransactionConsumesAnOwnedPurchaseOnce() throws Exception {
        String token = data(buy("GPA.3", Purchase.PurchaseState.PURCHASED)).getString("purchaseToken");
        Hashtable<String, String> close = info("sku", "gems", "purchaseToken", token, "transactionId", "T3");

        iap.closeTransaction(close);
        // Result 2, because the purchase was result 1; the consume removes it from the stub's
        // owned list.
        assertEquals(IAP + "0 closeTransaction Purchase Succeeded {\"transactionId\":\"T3\"}", result(2));
        iap.closeTransaction(close);
        // Consuming the same token again gives the stub's ITEM_NOT_OWNED, 8.
        assertEquals(IAP + "1 payForProduct Product purchase failed - billing response 8 ", result(3));
        close.remove("transactionId");
        iap.closeTransaction(close);
        // Dropping only transactionId is enough for this failure.
        assertEquals(IAP + "1 payForProduct Product purchase failed - no SKU or purchaseToken provided ", result(4));
    }

    @Test
    public void unconsumedPurchasesAreConfirmedAgainAndOnesWithoutOrderDiscarded() throws Exception {
        // Three owned purchases: one paid, one paid with an empty order id, one pending.
        buy("GPA.4", Purchase.PurchaseState.PURCHASED);
        buy("", Purchase.PurchaseState.PURCHASED);
        buy("GPA.5", Purchase.PurchaseState.PENDING);
        GameNatives.calls.clear();

        iap.processUnConsumedPurchases();
        String confirmed = result(1); // the pending purchase is left, the one without order discarded
        assertTrue(confirmed.startsWith(IAP + "0 confirmTransaction Purchase Succeeded {"));
        assertEquals("GPA.4", data(confirmed).getString("orderId"));
        // GPA.4 stays owned because confirming does not consume; order follows the stub's
        // insertion order.
        assertEquals(List.of("GPA.4", "GPA.5"), owned().stream().map(Purchase::getOrderId).collect(Collectors.toList()));

        controller.destroy(); // ends the billing connection: the scan reports nothing
        GameNatives.calls.clear();
        iap.processUnConsumedPurchases();
        // Runs anything posted to the main thread before counting.
        ShadowLooper.idleMainLooper();
        assertEquals(0, GameNatives.calls.size());
    }

    @Test
    public void olderSkuDetailsApiSellsAndConfirmsAgainTheSameWay() throws Exception {
        BillingClient.setFeatureSupported("fff", false);
        assertTrue(buy("GPA.6", Purchase.PurchaseState.PURCHASED).contains("\"GPA.6\""));
        iap.payForProduct(info("sku", "unknown"));
        // Result 2, after the purchase's report.
        assertEquals(IAP + "1 payForProduct [Deprecated] Product purchase failed - response code 4 ", result(2));

        GameNatives.calls.clear();
        iap.processUnConsumedPurchases();
        // "orderId" leads the JSON because the Purchase stub inserts it first.
        assertTrue(result(1).startsWith(IAP + "0 confirmTransaction [Deprecated] Purchase Succeeded {\"orderId\":\"GPA.6\""));
    }
}
