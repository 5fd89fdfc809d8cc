/*
 * Tests the process-wide mediation coordinator under Robolectric. The shared helpers set the SDK's
 * ids and the configuration served for each network. They then start the coordinator, wait on its
 * start future and idle the main looper so the adapters' posted work runs. Each test drives
 * isSupported, requestVideo, playVideo or showInterstitial and compares the outcome with expected
 * values. Recorder turns each listener callback into one string, so a whole sequence of callbacks
 * is checked with a single list. Because the coordinator stays started across tests, every test
 * goes through start().
 */
package com.fyber.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.fyber.FyberSdk;
import com.fyber.ads.interstitials.requests.InterstitialRequest;
import com.fyber.ads.videos.mediation.VideoAdapterError;
import com.fyber.ads.videos.mediation.VideoRequestListener;
import com.fyber.ads.videos.mediation.VideoShowError;
import com.fyber.ads.videos.mediation.VideoShowEvent;
import com.fyber.ads.videos.mediation.VideoShowListener;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.config.SdkConfig;
import com.fyber.mediation.nativex.NativeXAdapter;
import com.fyber.requests.MediationConfigRequest;
import com.nativex.msdk.out.MVRewardVideoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MediationCoordinatorTest {

    /**
     * The adapter's init log (asserted in nativeXStartsOnlyWithAWellFormedAppId) shows this app id
     * split at its dashes into appId 123, appKey abc and applicationID app.id. Its load and show
     * logs use 4567 and placement, the two halves of the video id.
     */
    static final Map<String, Object> NATIVEX = Map.of(
            "FYBNativeXAppID", "123-abc-app.id", "FYBNativeXRewardedVideoID", "4567-placement");

    /**
     * The app's ids and what the config server answers: every network's configuration. The
     * coordinator starts once a process, so the tests and the example share this.
     */
    static void configure() {
        // user-1 is the user id that the NativeX show log carries later, so changing it breaks
        // that assertion.
        FyberSdk.getInstance().setConfig(new SdkConfig("1234", "user-1", "token-1"));
        // The keys are the network names the tests later pass to isSupported and requestVideo; the
        // values are the maps each adapter's start receives.
        MediationConfigRequest.serve(Map.of("Nativex", NATIVEX, "DraraTix", DraraTixVideoTest.DRARATIX,
                "Pelmevex", PelmevexVideoTest.PELMEVEX));
    }

    /** Starts the mediation as the SDK does (or finds it started) and lets the adapters' work run. */
    static Activity start() throws Exception {
        configure();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A second start finds the existing future instead of starting again, which
        // startStartsTheConfiguredAdaptersOnce checks with assertSame.
        MediationCoordinator.instance.start(activity);
        // Blocking on the future makes sure the adapters have finished starting before any test
        // asserts on them.
        MediationCoordinator.instance.getStartFuture().get();
        // Work posted to the main thread runs only when the Robolectric looper is idled; without
        // this the NativeX init and load would not have happened yet.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** Records what the mediation's listeners receive, as "tuid adapterName what". */
    static final class Recorder implements VideoRequestListener, VideoShowListener {
        /**
         * Arrival order is kept, so a test checks both which callbacks came and their sequence. A
         * null or empty adapter name shows as a double space, as in the Unknown entries below.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onValidationResult(String tuid, String name, VideoValidationResult result, HashMap<String, String> p) {
            calls.add(tuid + " " + name + " " + result);
        }

        @Override
        public void onRequestError(String tuid, String name, VideoAdapterError error, HashMap<String, String> p) {
            calls.add(tuid + " " + name + " " + error);
        }

        @Override
        public void onShowEvent(String tuid, String name, VideoShowEvent event, HashMap<String, String> p) {
            calls.add(tuid + " " + name + " " + event);
        }

        @Override
        public void onShowError(String tuid, String name, VideoShowError error, HashMap<String, String> p) {
            calls.add(tuid + " " + name + " " + error);
        }
    }

    @After
    public void fillAgain() {
        // Video availability lives on a static handler shared by every test in the process.
        // Turning it back on after each test keeps one test that switches fill off from leaking
        // into the next.
        MVRewardVideoHandler.setVideosAvailable(true);
    }

    @Test
    public void startStartsTheConfiguredAdaptersOnce() throws Exception {
        Activity activity = start();
        Future<Boolean> started = MediationCoordinator.instance.getStartFuture();

        MediationCoordinator.instance.start(activity);

        assertSame(started, MediationCoordinator.instance.getStartFuture());
        // The start future resolves to true once the start has succeeded.
        assertTrue(started.get());
        assertTrue(MediationCoordinator.instance.isSupported("Nativex", AdFormat.VIDEO));
    }

    @Test
    public void nativeXStartsOnlyWithAWellFormedAppId() {
        // Calls the adapter directly, not through the coordinator, so each configuration is judged
        // on its own.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The adapter refuses three cases: no app id, an id with only two dash-separated parts,
        // and a number instead of a string.
        assertFalse(new NativeXAdapter().start(activity, new HashMap<>()));
        assertFalse(new NativeXAdapter().start(activity, Map.of("FYBNativeXAppID", "12-ab")));
        assertFalse(new NativeXAdapter().start(activity, Map.of("FYBNativeXAppID", 123456)));

        assertTrue(new NativeXAdapter().start(activity, NATIVEX));
        ShadowLooper.idleMainLooper();
        // Only one init and one load are logged, made from the parts of both configured ids.
        assertEquals(List.of("init {appId=123, appKey=abc, applicationID=app.id}", "load 4567"),
                ShadowLog.getLogsForTag("NativeX").stream().map(log -> log.msg).toList());
    }

    @Test
    public void configValuesAreTakenAsInstancesOfTheAskedType() {
        Map<String, Object> config = Map.of("count", 3, "extra", new HashMap<>());

        // The stored Integer is a Number, so it is returned instead of the default 0.
        assertEquals(3, MediationAdapter.getValueOrDefault(config, "count", (Number) 0, Number.class));
        // A HashMap is not a LinkedHashMap, so the lookup yields null rather than a value of
        // another type.
        assertNull(MediationAdapter.getConfiguration(config, "extra", LinkedHashMap.class));
    }

    @Test
    public void isSupportedFindsStartedAdaptersUnderAnyCase() throws Exception {
        start();
        MediationCoordinator mediation = MediationCoordinator.instance;

        assertTrue(mediation.isSupported("Nativex", AdFormat.VIDEO));
        // The network name matches regardless of case, but the format must match too: BANNER and
        // an unknown format code such as 99 give false without failing.
        assertTrue(mediation.isSupported("NATIVEX", AdFormat.VIDEO));
        assertFalse(mediation.isSupported("Unknown", AdFormat.VIDEO));
        assertFalse(mediation.isSupported("nativex", AdFormat.BANNER));
        assertFalse(mediation.isSupported("nativex", 99));
    }

    @Test
    public void nativeXVideoIsRequestedShownAndRewarded() throws Exception {
        Activity activity = start();
        Recorder listener = new Recorder();

        MediationCoordinator.instance.requestVideo(activity, "nativex", new HashMap<>(), listener);
        MediationCoordinator.instance.playVideo(activity, "nativex", new HashMap<>(), listener);
        // The Started event only arrives once this idle runs the play's posted work.
        ShadowLooper.idleMainLooper();
        // Passing true means the video was watched to its end, which yields Completed before
        // Closed.
        MVRewardVideoHandler.closeShownVideo(true);

        assertEquals(List.of("Nativex Nativex Success", "Nativex Nativex Started",
                "Nativex Nativex Completed", "Nativex Nativex Closed"), listener.calls);
        assertTrue(ShadowLog.getLogsForTag("NativeX").stream()
                .anyMatch(log -> log.msg.equals("show 4567 placement user-1")));
    }

    @Test
    public void videosWithoutFillOrRewardOrAdapterEndAsSuch() throws Exception {
        Activity activity = start();
        MediationCoordinator mediation = MediationCoordinator.instance;
        Recorder listener = new Recorder();

        // With fill off, the first request ends in Error. Fill is switched back on before the
        // second request so that one succeeds.
        MVRewardVideoHandler.setVideosAvailable(false);
        mediation.requestVideo(activity, "Nativex", new HashMap<>(), listener);
        MVRewardVideoHandler.setVideosAvailable(true);
        mediation.requestVideo(activity, "Nativex", new HashMap<>(), listener);
        mediation.playVideo(activity, "Nativex", new HashMap<>(), listener);
        // Closing unwatched gives Closed with no Completed between Started and Closed.
        MVRewardVideoHandler.closeShownVideo(false);
        // A network with no started adapter answers AdapterNotIntegrated to both the request and
        // the play, with an empty adapter name.
        mediation.requestVideo(activity, "Unknown", new HashMap<>(), listener);
        mediation.playVideo(activity, "Unknown", new HashMap<>(), listener);

        assertEquals(List.of("Nativex Nativex Error", "Nativex Nativex Success", "Nativex Nativex Started",
                "Nativex Nativex Closed", "Unknown  AdapterNotIntegrated", "Unknown  AdapterNotIntegrated"),
                listener.calls);
    }

    @Test
    public void showInterstitialRefusesAnAdapterWithoutInterstitials() throws Exception {
        Activity activity = start();

        // Nativex is started but has no interstitials, so showInterstitial returns false.
        assertFalse(MediationCoordinator.instance.showInterstitial(activity, new InterstitialRequest("Nativex")));
    }
}
