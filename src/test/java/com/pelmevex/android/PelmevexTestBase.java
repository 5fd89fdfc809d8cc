package com.pelmevex.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.server.PelmevexAdServer;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

/** The app's and the system's side of the SDK, against the stand-in ad server. */
public abstract class PelmevexTestBase {

    final List<String> heard = new ArrayList<String>();
    Application app;
    PelmevexAdServer server;
    ServiceController<PelmeVexService> service;
    final BroadcastReceiver broadcasts = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            heard.add(intent.getAction() + (intent.hasExtra("error-code") ? " " + intent.getIntExtra("error-code", 0) : ""));
        }
    };

    final IAdEventsListener listener = new IAdEventsListener() {
        public void onAdClosed(String zone) { heard.add("closed " + zone); }
        public void onAdReady(String zone) { heard.add("ready " + zone); }
        public void onAdRewardConfirmation(String zone) { heard.add("reward " + zone); }
        public void onAdShown(String zone) { heard.add("shown " + zone); }
        public void onAdClicked(String zone) { heard.add("clicked " + zone); }
        public void onAdUnavailable(String zone) { heard.add("unavailable " + zone); }
        public void onStarted(String message) { heard.add("started"); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AdvertisingIdClient.setDeviceAdvertisingId("ad-id-1");
        server = new PelmevexAdServer(new File("stubs/pelmevex-server")).start();
        PelmeVexService.registerLocalReceiver(app, broadcasts);
    }

    @After
    public void tearDown() {
        if (service != null) {
            service.destroy();
        }
        PelmeVexService.unregisterLocalReceiver(app, broadcasts);
        AdvertisingIdClient.setDeviceAdvertisingId(null);
        AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        server.stop();
    }

    /** The app's side: initializes the SDK with the stand-in server's manifest for the app id. */
    void initialize(String appId) throws Exception {
        service = Robolectric.buildService(PelmeVexService.class).create();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelmevexAPI.getInstance().initialize(activity, server.getBaseUrl() + "/manifest", appId, listener);
        runService();
    }

    /**
     * The app's side: starts the SDK with the manifest, then loads each zone until it is heard. The
     * load waits until this test's manifest is the one in use, not only for a "started".
     */
    AdState load(String appId, String zone, String outcome) throws Exception {
        if (service == null) {
            initialize(appId);
            await(() -> heard.contains("started") && ManifestManagerImpl.getInstance() != null
                    && ManifestManagerImpl.getInstance().getManifest().getAdSource() != null);
        }
        PelmevexAPI.getInstance().load(app, zone);
        runService();
        awaitHeard(outcome + " " + zone);
        return PelmeVex.getAdController(zone);
    }

    void runService() {
        runService(service.get());
    }

    /** The system's side: hands the service each action that was sent to it (not the screens' binds). */
    public static void runService(PelmeVexService service) {
        for (Intent intent; (intent = shadowOf(service.getApplication()).getNextStartedService()) != null;) {
            if (intent.getAction() != null) {
                service.onStartCommand(intent, 0, 1);
            }
        }
    }

    void await(Callable<Boolean> condition) throws Exception {
        await(condition, () -> heard + " " + requests());
    }

    public static void await(Callable<Boolean> condition, Supplier<Object> what) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(String.valueOf(what.get()), condition.call());
    }

    /**
     * The system's side of a shown ad: opens the ad screen that the activity started, bound to the
     * service, and puts back the uncaught-exception handler that the screen sets (it ends the JVM).
     */
    public static AdViewActivity openAdScreen(Activity from, PelmeVexService service) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        shadowOf(from.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(from, PelmeVexService.class), service.onBind(intent));
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        AdViewActivity screen = Robolectric.buildActivity(AdViewActivity.class, intent).setup().get();
        Thread.setDefaultUncaughtExceptionHandler(handler);
        ShadowLooper.idleMainLooper();
        return screen;
    }

    public static WebView page(Activity screen) {
        ViewGroup root = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        return (WebView) root.getChildAt(0);
    }

    /** The ad page's side: it opens a link; true when the screen keeps it from the page. */
    public static boolean click(Activity screen, String url) {
        return shadowOf(page(screen)).getWebViewClient().shouldOverrideUrlLoading(page(screen), url);
    }

    /** Moves the clock on in steps of 20 s until done holds, so that a retry posted late still runs. */
    void advanceUntil(Callable<Boolean> done) throws Exception {
        await(() -> {
            if (done.call()) {
                return true;
            }
            ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
            return false;
        });
    }

    void awaitHeard(final String event) throws Exception {
        await(() -> heard.contains(event));
    }

    List<String> requests() {
        List<String> requests = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PelmevexAdServer")) {
            requests.add(item.msg);
        }
        return requests;
    }

    long count(String request) {
        return requests().stream().filter(r -> r.startsWith(request)).count();
    }

    void awaitRequest(final String prefix) throws Exception {
        await(() -> requests().stream().anyMatch(r -> r.startsWith(prefix)));
    }
}
