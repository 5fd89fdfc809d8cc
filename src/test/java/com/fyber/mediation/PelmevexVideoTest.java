package com.fyber.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;

import com.fyber.mediation.pelmevex.PelmevexAdapter;
import com.fyber.mediation.pelmevex.rv.PelmeVexVideoHelperActivity;
import com.fyber.mediation.pelmevex.session.PelmevexSession;
import com.pelmevex.android.PelmevexTestBase;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.server.PelmevexAdServer;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PelmevexVideoTest {

    /** The stand-in ad server that the adapter's configuration names, for the whole run. */
    static final PelmevexAdServer SERVER = startServer();
    static final Map<String, Object> PELMEVEX = Map.of("SPPelmevexAppId", "app1",
            "SPPelmevexBaseURL", SERVER.getBaseUrl() + "/manifest", "SPPelmevexRescueZone", "html");

    private ServiceController<PelmeVexService> service;
    private Activity activity;
    private final MediationCoordinatorTest.Recorder listener = new MediationCoordinatorTest.Recorder();

    private static PelmevexAdServer startServer() {
        try {
            return new PelmevexAdServer(new File("stubs/pelmevex-server")).start();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Before
    public void start() throws Exception {
        activity = MediationCoordinatorTest.start();
        service = startSdk(activity);
    }

    @After
    public void stop() {
        service.destroy();
    }

    /**
     * The system's side of the SDK's start that the adapter asked for when the mediation started:
     * runs the service until the SDK has started. The mediation starts once a process; when it
     * started in an earlier test, the adapter's start is made again, for this test's service.
     */
    static ServiceController<PelmeVexService> startSdk(Activity activity) throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        if (shadowOf(activity.getApplication()).peekNextStartedService() == null) {
            PelmevexSession.getInstance().getAdapter().start(activity, PELMEVEX);
        }
        ServiceController<PelmeVexService> service = Robolectric.buildService(PelmeVexService.class).create();
        PelmevexTestBase.runService(service.get());
        PelmevexTestBase.await(() -> ShadowLog.getLogsForTag("PelmevexVideoAdapter").stream()
                .anyMatch(log -> log.msg.startsWith("Pelmevex Started")), () -> "Pelmevex started");
        return service;
    }

    /** Requests a Pelmevex video and runs the service until it answers, as the mediation SDK does. */
    static void request(Activity activity, MediationCoordinatorTest.Recorder listener, PelmeVexService service) throws Exception {
        final int answers = listener.calls.size();
        MediationCoordinator.instance.requestVideo(activity, "Pelmevex", new HashMap<>(), listener);
        PelmevexTestBase.runService(service);
        PelmevexTestBase.await(() -> listener.calls.size() > answers, () -> listener.calls);
    }

    /**
     * The system's and the viewer's side of a played Pelmevex video: opens the helper screen that
     * playVideo started and the ad screen that it starts, where the ad's page acts. Returns the
     * helper screen's controller.
     */
    static ActivityController<PelmeVexVideoHelperActivity> watch(Activity activity, PelmeVexService service, Consumer<AdViewActivity> page) {
        ActivityController<PelmeVexVideoHelperActivity> helper = Robolectric.buildActivity(PelmeVexVideoHelperActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup();
        page.accept(PelmevexTestBase.openAdScreen(helper.get(), service));
        ShadowLooper.idleMainLooper();
        return helper;
    }

    /** The ad's page at its end: it rewards the viewer and closes. */
    static void rewardAndClose(AdViewActivity screen) {
        PelmevexTestBase.click(screen, "mbrix://command?cmd=pelmevex.reward%3Ahtml");
        PelmevexTestBase.click(screen, "mbrix://close");
    }

    @Test
    public void theRescueZonesVideoIsRequestedPlayedRewardedAndClosed() throws Exception {
        assertTrue(MediationCoordinator.instance.isSupported("pelmevex", AdFormat.VIDEO));
        request(activity, listener, service.get());
        MediationCoordinator.instance.playVideo(activity, "Pelmevex", new HashMap<>(), listener);
        ActivityController<PelmeVexVideoHelperActivity> helper = watch(activity, service.get(), PelmevexVideoTest::rewardAndClose);
        assertTrue(helper.get().isFinishing());
        helper.pause().stop().destroy();
        PelmevexTestBase.runService(service.get()); // the SDK hears the pause as it heard the resume
        PelmevexTestBase.await(() -> ShadowLog.getLogsForTag("PelmevexAdServer").stream()
                .anyMatch(log -> log.msg.startsWith("GET /px?e=OnPause&app=app1")), () -> "pause pixel");

        assertEquals(List.of("Pelmevex Pelmevex Success", "Pelmevex Pelmevex Started", "Pelmevex Pelmevex Completed",
                "Pelmevex Pelmevex Closed"), listener.calls);
    }

    @Test
    public void withoutFillLoadedAdOrStartedSdkTheVideoFailsAndTheAdapterStartsOnlyWithItsOptions() throws Exception {
        PelmevexTestBase.await(() -> ShadowLog.getLogsForTag("PelmevexAdServer").stream() // the start's last request
                .anyMatch(log -> log.msg.startsWith("GET /px?e=OnManifestLoaded")), () -> "manifest pixel");
        SERVER.failNext(1, 500);
        request(activity, listener, service.get());
        MediationCoordinator.instance.playVideo(activity, "Pelmevex", new HashMap<>(), listener);
        PelmevexAdapter adapter = PelmevexSession.getInstance().getAdapter();
        assertFalse(adapter.start(activity, Map.of("SPPelmevexAppId", "app1", "SPPelmevexBaseURL", "http://127.0.0.1")));
        assertFalse(adapter.start(activity, Map.of("SPPelmevexBaseURL", "http://127.0.0.1", "SPPelmevexRescueZone", "html")));
        assertTrue(adapter.start(activity, PELMEVEX)); // its SDK starts anew: no video until it has
        MediationCoordinator.instance.requestVideo(activity, "Pelmevex", new HashMap<>(), listener);

        assertEquals(List.of("Pelmevex Pelmevex NoVideoAvailable", "Pelmevex Pelmevex Error", "Pelmevex Pelmevex Error"),
                listener.calls);
    }
}
