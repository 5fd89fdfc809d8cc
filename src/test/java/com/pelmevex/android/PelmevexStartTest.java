/*
 * Exercises the SDK's start-up. Each test initializes PelmevexAPI through the base class, which
 * builds the service and feeds it each started intent. It then waits on listener and broadcast
 * events in heard, and on the requests the ad server logs. The checks cover the manifest POST and
 * its device fields, the storage and network preconditions, retries on server errors, 304 answers,
 * tracker pixels, engine-stop and asset purging. Several tests destroy the service and initialize
 * again to check the behaviour when a manifest is already stored on disk.
 */
package com.pelmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.core.Logger;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdLoadRequestEvent;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.NullAdState;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The SDK's start through PelmevexAPI and the service, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class PelmevexStartTest extends PelmevexTestBase {

    @Test
    public void initializeRecordsTheDeviceFetchesAndStoresTheManifestAndStarts() throws Exception {
        initialize("app1");
        // "started" comes from the listener's onStarted, while "engine-started" comes from the
        // broadcast receiver.
        awaitHeard("started");

        assertTrue(heard.contains("engine-started"));
        // The server logs each request as method, path and body, so the first entry is the
        // manifest POST with its JSON body.
        String post = requests().get(0);
        assertTrue(post, post.startsWith("POST /manifest/app1 {"));
        assertTrue(post, post.contains("\"app_id\":\"app1\"") && post.contains("\"deviceid\":\"ad-id-1\"")
                && post.contains("\"tracking\":true"));
        assertEquals("ad-id-1", PelmeVexService.getDeviceIdentifier());
        // The screen size must be digits, an x, then digits.
        assertTrue(PelmeVexService.getScreenSize().matches("\\d+x\\d+"));
        assertEquals("prop-1", ManifestManagerImpl.getInstance().getManifest().getProperty().getId());
        // The fetched manifest must be saved as pelmevex.manifest.current in the app's private
        // pelmevex directory.
        assertTrue(new File(app.getDir("pelmevex", 0), "pelmevex.manifest.current").isFile());
        // A pixel reports the manifest load, with l=ext here and l=304 when the server answers not
        // modified.
        awaitRequest("GET /px?e=OnManifestLoaded&l=ext");
    }

    @Test
    public void limitedAdTrackingIsSentAsNoTracking() throws Exception {
        // The device id is still sent; only the tracking flag turns false.
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        initialize("app1");
        awaitHeard("started");

        String post = requests().get(0);
        assertTrue(post, post.contains("\"deviceid\":\"ad-id-1\"") && post.contains("\"tracking\":false"));
        assertFalse(PelmeVexService.isAdTrackingEnabled());
    }

    @Test
    public void withoutStorageTheServiceStopsWithError10() throws Exception {
        // With external storage removed, the service broadcasts error code 10 and engine-stopped
        // and stops itself before any request reaches the server.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        initialize("app1");
        awaitHeard("engine-stopped");

        assertTrue(heard.contains("error 10"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(requests().isEmpty());
    }

    @Test
    public void theStoredManifestIsKeptWhenTheServerAnswersNotModified() throws Exception {
        initialize("app1");
        awaitHeard("started");
        // The first service is destroyed and heard is cleared so that the second start's events
        // are its own, and TrackerManager gets a new configured instance before that start.
        service.destroy();
        heard.clear();
        TrackerManager.setConfiguredInstance(TrackerManager.newInstance());

        initialize("app1");
        awaitHeard("started");
        // The second fetch is answered not modified, so the stored manifest with property prop-1
        // stays in use.
        awaitRequest("GET /px?e=OnManifestLoaded&l=304");
        assertEquals("prop-1", ManifestManagerImpl.getInstance().getManifest().getProperty().getId());
    }

    @Test
    public void stoppingTheServiceEndsItsManifestThread() throws Exception {
        // Threads that existed before the start are excluded, so only threads created by this
        // start are checked for ManifestManagerImpl frames.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        initialize("app1");
        awaitHeard("started");
        service.destroy();
        // Set to null so that tearDown does not destroy the service a second time.
        service = null;

        await(() -> Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)).noneMatch(t ->
                Arrays.stream(t.getStackTrace()).anyMatch(f -> f.getClassName().startsWith(ManifestManagerImpl.class.getName()))));
    }

    @Test
    public void aFailedManifestStartIsRetriedOffTheMainThread() throws Exception {
        service = Robolectric.buildService(PelmeVexService.class).create();
        // A null manifest URL makes the manifest manager's start fail, and the failure is logged
        // under the Rollbar tag.
        PelmevexAPI.getInstance().initialize(Robolectric.buildActivity(Activity.class).setup().get(), null, "app1", listener);
        runService();
        await(() -> ShadowLog.getLogsForTag("Rollbar").stream().anyMatch(l -> l.msg.endsWith("initManifestManager failed")));

        Throwable failure = ShadowLog.getLogsForTag("Rollbar").stream()
                .filter(l -> l.msg.endsWith("initManifestManager failed")).findFirst().get().throwable;
        // No android.os.Handler frame in the logged throwable's stack means the retry ran off the
        // main looper's handler.
        assertFalse(Arrays.stream(failure.getStackTrace()).anyMatch(f -> f.getClassName().equals("android.os.Handler")));
    }

    @Test
    public void aManifestWithoutAdSourceIsAnError100() throws Exception {
        // The manifest for app id no-ad-source has no ad source; the SDK still reports started but
        // broadcasts error 100.
        initialize("no-ad-source");
        awaitHeard("started");

        assertTrue(heard.contains("error 100"));
    }

    @Test
    public void aServerErrorIsRetried() throws Exception {
        // The first request gets 503. The retry waits on the clock, so advanceUntil moves the
        // clock on in 20 s steps until a second POST arrives.
        server.failNext(1, 503);
        initialize("app1");
        awaitRequest("POST /manifest/app1");
        assertFalse(heard.contains("started"));

        advanceUntil(() -> count("POST") == 2);
        awaitHeard("started");
        assertEquals(2, count("POST"));
    }

    @Test
    public void engineStopClosesTheAdsAndStopsTheService() throws Exception {
        initialize("app1");
        awaitHeard("started");
        Bundle extras = new Bundle();
        extras.putString("adunit", "rescue");
        AdState ad = new NullAdState(new AdLoadRequestEvent(extras));
        // An extra controller registered under adunit rescue checks that engine-stop closes and
        // removes ads that are not part of the manifest flow.
        PelmeVexService.registerController(ad);

        // engine-stop is sent as a service action, and runService hands it to onStartCommand.
        PelmeVexService.sendAction(app, "engine-stop");
        runService();
        awaitHeard("engine-stopped");

        assertTrue(ad.isClosed());
        assertNull(PelmeVexService.getController("rescue"));
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
    }

    @Test
    public void appPausedAndResumedReachTheTrackers() throws Exception {
        initialize("app1");
        awaitHeard("started");

        // onResume reaches the service as an action queued with app-paused. runService delivers
        // both, and each becomes a pixel carrying the app id.
        PelmevexAPI.getInstance().onResume(app);
        PelmeVexService.sendAction(app, "app-paused");
        runService();

        awaitRequest("GET /px?e=OnResume&app=app1");
        awaitRequest("GET /px?e=OnPause&app=app1");
    }

    @Test
    public void withoutAnAdvertisingIdTheDeviceIdIsAndroidIdAndZerosInTestMode() throws Exception {
        // With no advertising id, the device id falls back to the secure android_id setting and
        // tracking is reported off.
        AdvertisingIdClient.setDeviceAdvertisingId(null);
        Settings.Secure.putString(app.getContentResolver(), "android_id", "android-1");
        initialize("app1");
        awaitHeard("started");
        assertEquals("android-1", PelmeVexService.getDeviceIdentifier());
        assertFalse(PelmeVexService.isAdTrackingEnabled());

        // In test mode the device id is all zeros whatever setDeviceId was given; the finally
        // block turns test mode off again because it is static.
        PelmeVexService.setTestMode(true);
        try {
            PelmeVexService.setDeviceId("any");
            assertEquals("00000000-0000-0000-0000-000000000000", PelmeVexService.getDeviceIdentifier());
        } finally {
            PelmeVexService.setTestMode(false);
        }
    }

    @Test
    public void aNewManifestPurgesTheAssetsItNoLongerDefines() throws Exception {
        // Assets live in .hide under the external cache dir. Starting with app1's manifest keeps
        // a1 and deletes gone.
        File assets = new File(app.getExternalCacheDir(), ".hide");
        assets.mkdirs();
        assertTrue(new File(assets, "a1").createNewFile() && new File(assets, "gone").createNewFile());

        initialize("app1");
        awaitHeard("started");
        assertTrue(new File(assets, "a1").exists());
        assertFalse(new File(assets, "gone").exists());
    }

    @Test
    public void offlineTheFetchWaitsForTheNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // A null active network makes the device look offline; the old network info is kept so it
        // can be restored.
        shadowOf(cm).setActiveNetworkInfo(null);
        initialize("app1");
        // Logger is enabled so that the "internet unavailable" message is written under the
        // manifest tag.
        Logger.enable();
        await(() -> ShadowLog.getLogsForTag("manifest").stream().anyMatch(l -> l.msg.startsWith("internet unavailable")));
        assertTrue(requests().isEmpty());

        shadowOf(cm).setActiveNetworkInfo(network);
        // After the network returns, the fetch only runs once the clock moves, hence advanceUntil.
        advanceUntil(() -> !requests().isEmpty());
        awaitHeard("started");
    }

    @Test
    public void aFreshStoredManifestIsKeptOnAServerErrorWithoutRetry() throws Exception {
        initialize("app1");
        awaitHeard("started");
        service.destroy();
        heard.clear();
        // The second fetch gets 500, but the manifest stored moments before counts as fresh and is
        // used without a retry: 20 s of clock time and 200 ms of real time later, there are still
        // only two POSTs.
        server.failNext(1, 500);

        initialize("app1");
        awaitHeard("started");
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        Thread.sleep(200);
        assertEquals(2, count("POST"));
        assertEquals("prop-1", ManifestManagerImpl.getInstance().getManifest().getProperty().getId());
    }
}
