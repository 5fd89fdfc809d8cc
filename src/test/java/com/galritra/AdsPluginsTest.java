/*
 * Tests the cocos2d-x ad plugins for Chartboost and IronSource as the game uses them. Plugins are
 * made by class name through PluginWrapper and configured with string tables. The network's side
 * (fill, loaded and closed videos) is driven through static controls on the SDK classes. Outcomes
 * are read from GameNatives.calls, the record of what was passed to the game, and from the SDKs'
 * log tags. Both plugins keep process-wide wrappers, so every test launches the platform first.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import com.chartboost.sdk.Chartboost;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.IronSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.plugin.AdsChartboost;
import org.cocos2dx.plugin.AdsIronSource;
import org.cocos2dx.plugin.ChartboostWrapper;
import org.cocos2dx.plugin.IronSourceWrapper;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AdsPluginsTest {

    /**
     * Prefix of each Chartboost result sent to the game; after it come the result code, the method
     * and the message.
     */
    static final String CB = "onResult org.cocos2dx.plugin.AdsChartboost ";
    /**
     * Prefix of the notifications IronSource sends to the game, whose bodies are JSON statuses.
     */
    static final String FYBER = "postNotification fyber";

    @Before
    public void clear() {
        // GameNatives.calls is static and would keep growing across tests, so it is emptied before
        // each one.
        GameNatives.calls.clear();
    }

    public static Hashtable<String, String> info(String... keysAndValues) {
        Hashtable<String, String> info = new Hashtable<String, String>();
        // Arguments are read in key-value pairs, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            info.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return info;
    }

    /** What reached the game, in lines that start with the pattern, once posted work has run. */
    static List<String> calls(String prefix) {
        // Idles first so results posted to the main thread are in the list before it is filtered.
        idleMainLooper();
        List<String> found = new ArrayList<String>();
        for (String call : GameNatives.calls) {
            // lookingAt anchors the pattern at the start but lets the rest of the line differ. The
            // prefix is a regular expression, so its dots match any character, the dot included.
            if (Pattern.compile(prefix).matcher(call).lookingAt()) {
                found.add(call);
            }
        }
        return found;
    }

    static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    static AdsChartboost chartboost() {
        AdsChartboost ads = (AdsChartboost) PluginWrapper.initPlugin("org.cocos2dx.plugin.AdsChartboost");
        ads.configDeveloperInfo(info("ChartboostID", "cb-app", "ChartboostSignature", "cb-sig"));
        return ads;
    }

    /** Configures IronSource as in a fresh process (its start runs once per process). */
    static AdsIronSource ironSource(Hashtable<String, String> config) throws Exception {
        AdsIronSource ads = (AdsIronSource) PluginWrapper.initPlugin("org.cocos2dx.plugin.AdsIronSource");
        // Resets IronSourceWrapper's private static isInited flag by reflection so
        // configDeveloperInfo runs the start again. setBoolean with a null target writes the
        // static field.
        Field inited = IronSourceWrapper.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.setBoolean(null, false);
        ads.configDeveloperInfo(config);
        return ads;
    }

    @Test
    public void chartboostStartsOnceCachesAndShowsAndBackPressClosesTheAd() throws Exception {
        PlatformStartTest.launch().setup();
        AdsChartboost ads = chartboost();
        // A second configuration with other ids changes nothing: appId stays cb-app, so the start
        // happens only once.
        ads.configDeveloperInfo(info("ChartboostID", "other", "ChartboostSignature", "other"));
        Chartboost.fill(true);
        ads.cacheAds(info());
        ads.showAds(info("position", "Menu"));
        idleMainLooper();

        // The press is taken while the interstitial is shown and closes it, which gives the code 2
        // dismissal result below.
        assertTrue(ChartboostWrapper.getSharedWrapper().onBackPressed());
        assertEquals("cb-app", ChartboostWrapper.getSharedWrapper().appId);
        // Code 0 is sent for a cached or shown ad and code 2 for its dismissal; the messages carry
        // the position passed to showAds.
        assertEquals(List.of(CB + "0 cacheAds Ad cached Default",
                CB + "0 showAds Ads view shown! DID DISPLAY INTERSTITIAL: Menu",
                CB + "2 showAds Ads view dismissed! DID DISMISS INTERSTITIAL: Menu"), calls(CB));
    }

    @Test
    public void chartboostLoadFailureAnswersShowAdsFailureAndLifecycleReachesTheSdk() throws Exception {
        ActivityController<?> controller = PlatformStartTest.launch().setup();
        AdsChartboost ads = chartboost();
        Chartboost.fill(false);
        // With no fill, showAds answers code 1 with the load failure and the position.
        ads.showAds(info("position", "Shop"));
        // The activity's pause and resume must reach the SDK; they show up as the last two
        // Chartboost log lines.
        controller.pause().resume();

        assertEquals(List.of(CB + "1 showAds Already logged in DID FAIL TO LOAD INTERSTITIAL 'Shop Error: NO_AD_FOUND"),
                calls(CB));
        // No ad is on screen, so the back press is not taken.
        assertFalse(ChartboostWrapper.getSharedWrapper().onBackPressed());
        List<String> sdk = logs("Chartboost");
        assertEquals(List.of("onPause", "onResume"), sdk.subList(sdk.size() - 2, sdk.size()));
    }

    @Test
    public void ironSourceShowsARewardedVideoAndReportsItsImpression() throws Exception {
        PlatformStartTest.launch().setup();
        AdsIronSource ads = ironSource(info("appKey", "is-key", "userId", "player-7"));
        // The loaded video's network, ad unit and revenue are what the impression reports below
        // must carry.
        IronSource.videoLoaded("unityads", "Bidding", 0.02);
        assertTrue(ads.isRewardedVideoAvailable());
        assertTrue(ads.areOffersAvailable("Home"));
        ads.showVideo("Home");
        IronSource.videoWatched();
        IronSource.videoClosed();
        ads.requestRewards("coins");

        // Status 0 comes when the show starts, 2 after the watch and 1 on close, which names
        // placement unknown. The first body's key is placementId and the later ones use
        // placementid.
        assertEquals(List.of(FYBER + "StatusChange {\"status\": 0, \"placementId\": \"Home\"}",
                FYBER + "StatusChange {\"status\": 2, \"placementid\": \"Home\"}",
                FYBER + "StatusChange {\"status\": 1, \"placementid\": \"unknown\"}",
                FYBER + "VCResponse {\"status\": 0}"), calls(FYBER));
        // Once its video has been shown, the placement has no offers until another video loads.
        assertFalse(ads.areOffersAvailable("Home"));
        // setUserId and init must both be logged with the configured values; the order of the
        // lines is not checked.
        assertTrue(logs("IronSource").containsAll(List.of("setUserId player-7", "init is-key [REWARDED_VIDEO]")));
        String impression = logs("FirebaseAnalytics").toString();
        // Each listed parameter must appear in the Firebase impression log.
        for (String param : List.of("ad_impression", "ad_platform=ironSource", "ad_source=unityads",
                "ad_format=rewarded_video", "ad_unit_name=Bidding", "currency=USD", "value=0.02")) {
            assertTrue(impression, impression.contains(param));
        }
        // Singular logs the same revenue once.
        assertEquals(List.of("adRevenue IronSource USD 0.02"), logs("Singular"));
    }

    @Test
    public void ironSourceWithoutUserIdUsesTheAdvertisingId() throws Exception {
        PlatformStartTest.launch().setup();
        AdvertisingIdClient.setDeviceAdvertisingId("ad-id-1");
        ironSource(info("appKey", "is-key"));
        // The advertising id is cleared right after configuration, so the assertions show it was
        // read during configDeveloperInfo.
        AdvertisingIdClient.setDeviceAdvertisingId(null);

        assertEquals("ad-id-1", IronSourceWrapper.getSharedWrapper().userId);
        assertTrue(logs("IronSource").contains("setUserId ad-id-1"));
    }

    @Test
    public void ironSourceFailedShowKeepsThePlacementAndAnUnrewardedCloseReportsIt() throws Exception {
        PlatformStartTest.launch().setup();
        AdsIronSource ads = ironSource(info("appKey", "is-key", "userId", "player-7"));
        // Shown before any video has loaded, Home is answered with status 3.
        ads.showVideo("Home");
        IronSource.videoLoaded("unityads", "Bidding", 0.02);
        ads.showVideo("Shop");
        IronSource.videoClosed();

        // Closing the Shop video unwatched gives status 1 for Shop, with no status 2 before it.
        assertEquals(List.of(FYBER + "StatusChange {\"status\": 3, \"placementId\": \"Home\"}",
                FYBER + "StatusChange {\"status\": 0, \"placementId\": \"Shop\"}",
                FYBER + "StatusChange {\"status\": 1, \"placementid\": \"Shop\"}"), calls(FYBER));
    }
}
