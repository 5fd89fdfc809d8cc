/*
 * Tests the analytics and crash-report plugins, each made by class name through PluginWrapper as
 * the game makes them. Checks compare what reaches each SDK's log tag, and for Omniata the answers
 * to the game, with the expected calls. Before each test the recorded game calls are cleared and
 * the platform is launched. IAP is the shared purchase JSON, and later tests remove or spoil its
 * fields to see what each plugin drops or leaves out.
 */
package com.galritra;

import static com.galritra.AdsPluginsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.google.firebase.iid.FirebaseInstanceId;
import com.omniata.android.sdk.Omniata;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.plugin.AnalyticsFacebook;
import org.cocos2dx.plugin.AnalyticsFirebase;
import org.cocos2dx.plugin.AnalyticsOmniata;
import org.cocos2dx.plugin.CrashReportingCrashlytics;
import org.cocos2dx.plugin.CrashReportingCrittercism;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The analytics and crash-report plugins, made by class name as the game makes them. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsCrashPluginsTest {

    /**
     * Going by the expected logs, Param2 is the item id, Param4 the amount, Param5 the currency,
     * and Param7 a JSON string nested inside the JSON, hence the escaped quotes.
     */
    private static final String IAP = "{\"Param1\":1,\"Param2\":\"gems\",\"Param3\":1,\"Param4\":4.99,"
            + "\"Param5\":\"USD\",\"Param6\":\"play\",\"Param7\":\"{\\\"order\\\":\\\"o1\\\"}\"}";

    @Before
    public void launch() throws Exception {
        GameNatives.calls.clear();
        PlatformStartTest.launch().setup();
    }

    @SuppressWarnings("unchecked")
    private static <T> T plugin(String name) {
        // The unchecked cast means a wrong type fails with ClassCastException at the test's
        // assignment, not here.
        return (T) PluginWrapper.initPlugin("org.cocos2dx.plugin." + name);
    }

    /** What the stand-in logged under its tag, its one-time set-up lines left out. */
    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            // Leaves out the getInstance and newLogger lines the SDK writes when first used, so
            // the expected lists hold only the plugin's calls.
            if (!item.msg.startsWith("getInstance") && !item.msg.startsWith("newLogger")) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    @Test
    public void facebookEventAndPurchaseReachAppEvents() throws Exception {
        AnalyticsFacebook facebook = plugin("AnalyticsFacebook");
        facebook.logEvent("level_up");
        facebook.logIAP(new JSONObject(IAP));

        // Facebook receives the amount, the currency and the item id, the last as fb_content_id.
        assertEquals(List.of("logEvent level_up", "logPurchase 4.99 USD Bundle[{fb_content_id=gems}]"),
                logs("AppEventsLogger"));
    }

    @Test
    public void firebaseCallsReachAnalytics() throws Exception {
        AnalyticsFirebase firebase = plugin("AnalyticsFirebase");
        firebase.logEvent("level_up", info("level", "3"));
        firebase.logIAP(new JSONObject(IAP));
        firebase.trackLoadEvent("{\"source\":\"push\"}");
        firebase.trackAdvertiserID("{\"idfa\":\"ad-1\"}");
        firebase.setUserIdentifier("u1");
        // Consent keys are taken regardless of case and sent in upper case, with true as GRANTED
        // and false as DENIED.
        firebase.setConsent("{\"ANALYTICS_STORAGE\":true,\"ad_storage\":false}");

        assertEquals(List.of("logEvent level_up Bundle[{level=3}]",
                "logEvent purchase Bundle[{value=4.99, currency=USD, item_id=gems}]",
                "logEvent app_open Bundle[{source=push}]",
                "logEvent advertiser_id Bundle[{idfa=ad-1}]",
                "setUserId u1",
                "setConsent {AD_STORAGE=DENIED, ANALYTICS_STORAGE=GRANTED}"), logs("FirebaseAnalytics"));
    }

    @Test
    public void omniataStartsTracksAndAnswersChannelMessages() throws Exception {
        AnalyticsOmniata omniata = plugin("AnalyticsOmniata");
        omniata.configDeveloperInfo(info("apiKey", "k1", "org", "acme"));
        // The event's data JSON is merged with the st1 to st3, l and v entries. The table's st1
        // (b) replaces data's (a), and l and v become numbers.
        omniata.logEvent("quest", info("data", "{\"x\":1,\"st1\":\"a\"}", "st1", "b", "st2", "c",
                "st3", "d", "l", "3", "v", "4"));
        omniata.logIAP(new JSONObject(IAP));
        omniata.trackLoadEvent("{\"source\":\"push\"}");
        omniata.trackAdvertiserID("{\"idfa\":\"ad-1\"}");
        omniata.setUserIdentifier("u1");
        omniata.disablePushNotification();
        omniata.enablePushNotification();
        // Publishes one message for channel 1 before asking for it.
        Omniata.publishChannelMessages(1, new JSONArray("[{\"id\":7}]"));
        // 0.6 becomes channel 1, as loadChannelMessages 1 shows; 42.4 becomes 42 in the last test.
        omniata.getChannelMessages(0.6f);
        ShadowLooper.idleMainLooper();

        // The push token is read back from Firebase so the expected enable lines follow its value.
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(List.of("initialize k1 null acme", "enablePushNotifications " + token,
                "track quest {\"x\":1,\"st1\":\"b\",\"st2\":\"c\",\"st3\":\"d\",\"l\":3,\"v\":4}",
                "trackRevenue 4.99 USD {\"order\":\"o1\",\"sku\":\"gems\"}",
                "trackLoad {\"source\":\"push\"}",
                "trackAdvertiserId {\"idfa\":\"ad-1\",\"track_tool\":\"omniata_android_sdk\"}",
                "setUserId u1 true", "disablePushNotifications",
                "enablePushNotifications " + token, "loadChannelMessages 1"), logs("Omniata"));
        // Code 0 reports success, with the published messages as the answer.
        assertEquals(List.of("onResult org.cocos2dx.plugin.AnalyticsOmniata 0 getChannelMessages "
                + "getChannelMessages success [{\"id\":7}]"), GameNatives.calls);
    }

    @Test
    public void crashlyticsStartsThenTakesBreadcrumbsAndMetadata() {
        CrashReportingCrashlytics crashlytics = plugin("CrashReportingCrashlytics");
        // A breadcrumb left before configDeveloperInfo is not logged; only menu appears below.
        crashlytics.leaveBreadcrumb("before start");
        crashlytics.configDeveloperInfo(info());
        crashlytics.leaveBreadcrumb("menu");
        // ID, email and UserName go to their own setters; any other key is sent as a string pair.
        crashlytics.setUserMetadata("ID", "p1");
        crashlytics.setUserMetadata("email", "p@x.org");
        crashlytics.setUserMetadata("UserName", "pat");
        crashlytics.setUserMetadata("level", "5");

        assertEquals(List.of("with com.galritra com.crashlytics.android.Crashlytics com.crashlytics.android.ndk.CrashlyticsNdk"),
                logs("Fabric"));
        assertEquals(List.of("log menu", "setUserIdentifier p1", "setUserEmail p@x.org", "setUserName pat",
                "setString level 5"), logs("Crashlytics"));
    }

    @Test
    public void crittercismInitializesTakesBreadcrumbsAndMetadataThenCrashesOnItsTimer() throws Exception {
        CrashReportingCrittercism crittercism = plugin("CrashReportingCrittercism");
        crittercism.leaveBreadcrumb("before start");
        // Crittercism initializes with the package name and the AppKey value.
        crittercism.configDeveloperInfo(info("AppKey", "app-9"));
        // As with Crashlytics, only the breadcrumb left after configuration reaches the SDK.
        crittercism.leaveBreadcrumb("menu");
        crittercism.setUserMetadata("ID", "p1");
        // ID and username both go to setUsername; other keys are sent as a metadata JSON object.
        crittercism.setUserMetadata("username", "pat");
        crittercism.setUserMetadata("level", "5");
        assertEquals(List.of("initialize com.galritra app-9", "leaveBreadcrumb menu", "setUsername p1",
                "setUsername pat", "setMetadata {\"level\":\"5\"}"), logs("Crittercism"));

        // The crash is thrown on another thread, so the default handler is swapped to catch it. It
        // is restored in finally so later tests keep the usual handler.
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        CompletableFuture<String> crash = new CompletableFuture<String>();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash.complete(thread.getName() + " " + e.getMessage()));
        try {
            long start = System.nanoTime();
            crittercism.crash();
            // Waits up to 15 seconds; the crash must come no sooner than 4.9 seconds after the
            // call.
            String crashed = crash.get(15, TimeUnit.SECONDS);
            assertTrue(System.nanoTime() - start >= TimeUnit.MILLISECONDS.toNanos(4900));
            // java.util.Timer names its threads Timer- followed by a number by default, so this
            // shows the crash came from a timer.
            assertTrue(crashed, crashed.startsWith("Timer-") && crashed.endsWith("crashed this on purpose."));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }

    @Test
    public void purchaseWithoutAValueIsDroppedAndBadExtrasAreLeftOut() throws Exception {
        AnalyticsFacebook facebook = plugin("AnalyticsFacebook");
        AnalyticsFirebase firebase = plugin("AnalyticsFirebase");
        AnalyticsOmniata omniata = plugin("AnalyticsOmniata");
        JSONObject noAmount = new JSONObject(IAP);
        noAmount.remove("Param4");
        JSONObject badCurrency = new JSONObject(IAP).put("Param5", "??");
        JSONObject noParam3 = new JSONObject(IAP);
        noParam3.remove("Param3");
        // Facebook drops both the purchase without an amount and the one with the currency ??.
        facebook.logIAP(noAmount);
        facebook.logIAP(badCurrency);
        // Firebase also drops a purchase with no amount.
        firebase.logIAP(noAmount);
        // Omniata logs nothing for the purchase without Param3. When Param7 is not JSON, it still
        // tracks the revenue with null extras.
        omniata.logIAP(noParam3);
        omniata.logIAP(new JSONObject(IAP).put("Param7", "not json"));

        assertEquals(List.of(), logs("AppEventsLogger"));
        assertEquals(List.of(), logs("FirebaseAnalytics"));
        assertEquals(List.of("trackRevenue 4.99 USD null"), logs("Omniata"));
    }

    @Test
    public void badJsonIsSentWithoutItOrNotAtAll() {
        AnalyticsOmniata omniata = plugin("AnalyticsOmniata");
        AnalyticsFirebase firebase = plugin("AnalyticsFirebase");
        // With broken data JSON, Omniata still tracks the table's own entries, and the empty l is
        // left out.
        omniata.logEvent("quest", info("data", "{broken", "st1", "b", "l", ""));
        // Broken JSON in the load and advertiser events means nothing is sent for either.
        omniata.trackLoadEvent("{broken");
        omniata.trackAdvertiserID("{broken");
        firebase.trackLoadEvent("{broken");
        // A consent with an unknown type, or a value that is not a boolean, sends nothing, even
        // with a valid analytics_storage entry beside it.
        firebase.setConsent("{\"analytics_storage\":true,\"no_such_type\":true}");
        firebase.setConsent("{\"ad_storage\":\"maybe\"}");

        assertEquals(List.of("track quest {\"st1\":\"b\"}"), logs("Omniata"));
        assertEquals(List.of(), logs("FirebaseAnalytics"));
    }

    @Test
    public void omniataUnknownChannelAnswersFailureAndAnUnchangedUserIsNotResent() {
        AnalyticsOmniata omniata = plugin("AnalyticsOmniata");
        omniata.setUserIdentifier("u5");
        // The repeated u5 is not sent again, so three calls leave only two setUserId lines.
        omniata.setUserIdentifier("u5");
        omniata.setUserIdentifier("u6");
        omniata.getChannelMessages(42.4f);
        ShadowLooper.idleMainLooper();

        List<String> logs = logs("Omniata");
        assertEquals(3, logs.size());
        // Skips the first u5 line, whose flag this test leaves open.
        assertEquals(List.of("setUserId u6 false", "loadChannelMessages 42"), logs.subList(1, 3));
        // Nothing was published for channel 42, so the answer is code 1 with an error JSON.
        assertEquals(List.of("onResult org.cocos2dx.plugin.AnalyticsOmniata 1 getChannelMessages "
                + "getChannelMessages failure {\"error\": \"error\" }"), GameNatives.calls);
    }
}
