/*
 * Drives a shown ad end to end under Robolectric. Each test loads a zone through the base class
 * and calls show on a throwaway activity, then opens the started AdViewActivity bound to the
 * running service. Links go straight into the page's WebViewClient through click. Results are read
 * from the listener's heard list, from Robolectric shadows of the vibrator, content resolver,
 * package manager and started intents, and from the screen's requested orientation. Tests that
 * change the JVM's default uncaught-exception handler put it back in a finally block, because the
 * ad screen replaces it while it is open.
 */
package com.pelmevex.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.webkit.WebView;

import com.pelmevex.android.api.PelmevexAPI;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Showing a loaded ad on the ad screen, and the ad page's links, against the stand-in ad server. */
@RunWith(RobolectricTestRunner.class)
public class PelmevexShowTest extends PelmevexTestBase {

    /** The app's side: loads the zone's ad and shows it; then the system opens the ad screen. */
    AdViewActivity show(String zone) throws Exception {
        // load initializes the SDK only when no service exists yet, then waits for "ready <zone>",
        // so the controller is loaded before show is called.
        load("app1", zone, "ready");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // show does not build the screen itself; it starts an activity from the given one, and
        // openAdScreen picks that up as the next started activity.
        PelmevexAPI.getInstance().show(activity, zone);
        // Binds the screen to the same service instance that ran the load, so the screen can reach
        // the controller that load registered.
        return openAdScreen(activity, service.get());
    }

    @Test
    public void showOpensTheAdScreenWithTheAdsPage() throws Exception {
        AdViewActivity screen = show("html");
        // The listener hears "shown html" only after the main looper has run, so the test waits
        // for it instead of checking at once.
        awaitHeard("shown html");

        AdState ad = PelmeVex.getAdController("html");
        ShadowWebView.LoadDataWithBaseURL page = shadowOf(page(screen)).getLastLoadDataWithBaseURL();
        assertEquals(ad.getHtml(), page.data);
        assertEquals(ad.getBaseUrl(), page.baseUrl);
        assertTrue(page.baseUrl.startsWith("file:///"));
    }

    @Test
    public void thePagesLinksVibrateAddToTheCalendarAndTurnTheScreen() throws Exception {
        AdViewActivity screen = show("html");

        // click returns true when the screen handles the link itself instead of letting the web
        // view navigate; vibrate_300 must vibrate for 300 ms.
        assertTrue(click(screen, "mbrix://vibrate_300"));
        assertEquals(300, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // The calendar link's underscore-separated fields map in order to start, end, title,
        // description and location (1000, 2000, Sale, Big sale, Shop), as the joined string
        // checks. With the permission held, the event is inserted straight through the content
        // resolver.
        assertTrue(click(screen, "mbrix://calendar_1000_2000_Sale_Big sale_Shop"));
        ContentValues event = shadowOf(app.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("1000 2000 Sale Big sale Shop", event.get(Events.DTSTART) + " " + event.get(Events.DTEND) + " "
                + event.get(Events.TITLE) + " " + event.get(Events.DESCRIPTION) + " " + event.get(Events.EVENT_LOCATION));
        assertTrue(click(screen, "mbrix://landscape"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, screen.getRequestedOrientation());
        // The return values of the portrait and sensor links are not checked; only the resulting
        // orientation is.
        click(screen, "mbrix://portrait");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, screen.getRequestedOrientation());
        click(screen, "mbrix://sensor");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, screen.getRequestedOrientation());
    }

    @Test
    public void closeOrAnAllowedBackClosesTheAd() throws Exception {
        AdViewActivity screen = show("html");
        // Back is ignored until the page sends allow-back, so the first press leaves the screen
        // open.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        assertTrue(click(screen, "mbrix://allow-back"));
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        awaitHeard("closed html");

        // The second zone reuses the running service, because load initializes only when service
        // is null.
        screen = show("plain");
        // Unlike the other links, close returns false, yet it still finishes the screen.
        assertFalse(click(screen, "mbrix://close"));
        assertTrue(screen.isFinishing());
        awaitHeard("closed plain");
        // Both controllers stay registered after their screens close and report closed.
        assertTrue(PelmeVex.getAdController("html").isClosed() && PelmeVex.getAdController("plain").isClosed());
    }

    @Test
    public void theRewardEventOfThePageReachesTheListenerThroughTheBridge() throws Exception {
        AdViewActivity screen = show("html");

        // The cmd parameter is URL-encoded: %3A decodes to a colon, giving pelmevex.reward:html,
        // which must reach the listener as a reward for zone html.
        assertTrue(click(screen, "mbrix://command?cmd=pelmevex.reward%3Ahtml"));
        awaitHeard("reward html");
    }

    @Test
    public void aZoneWhoseLoadFailedOrAScreenWithoutAZoneShowsNoAd() throws Exception {
        // The server's answer for this zone ends the load with "unavailable nowhere" instead of
        // ready.
        load("app1", "nowhere", "unavailable");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PelmevexAPI.getInstance().show(activity, "nowhere");
        // show still starts the ad screen; that screen must finish during create when its zone has
        // no usable ad.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Creating AdViewActivity replaces the default uncaught-exception handler, so the handler
        // is saved here and restored in the finally block.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        try {
            assertTrue(Robolectric.buildActivity(AdViewActivity.class, intent).create().get().isFinishing());
            // A screen started with no zone in its intent must also finish during create.
            assertTrue(Robolectric.buildActivity(AdViewActivity.class).create().get().isFinishing());
            // Idling the main looper lets any queued shown event run before the test checks that
            // none was sent.
            ShadowLooper.idleMainLooper();
            assertFalse(heard.contains("shown nowhere"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
    }

    @Test
    public void withoutThePermissionsTheCalendarScreenTakesTheEventAndNothingVibrates() throws Exception {
        // Removing WRITE_CALENDAR and VIBRATE from the package's requested permissions before
        // showing makes the SDK skip the vibration and hand the calendar event to an ACTION_INSERT
        // intent.
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.requestedPermissions = Arrays.stream(info.requestedPermissions).filter(permission ->
                !permission.equals(Manifest.permission.WRITE_CALENDAR) && !permission.equals(Manifest.permission.VIBRATE)).toArray(String[]::new);
        AdViewActivity screen = show("html");

        click(screen, "mbrix://vibrate_300");
        assertEquals(0, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        click(screen, "mbrix://calendar_1000_2000_Sale_Big sale_Shop");
        Intent insert = shadowOf(screen).getNextStartedActivity();
        // The fallback intent carries the title, location and end time as extras; the end time is
        // read as a long with 0 as the default and must be 2000.
        assertEquals(Intent.ACTION_INSERT + " " + Events.CONTENT_URI + " Sale Shop 2000", insert.getAction() + " "
                + insert.getData() + " " + insert.getStringExtra(Events.TITLE) + " " + insert.getStringExtra(Events.EVENT_LOCATION)
                + " " + insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        // Nothing may be written to the calendar provider directly.
        assertTrue(shadowOf(app.getContentResolver()).getInsertStatements().isEmpty());
    }

    @Test
    public void theScreensTurnsReachThePageAndUnknownCommandsAreLeft() throws Exception {
        AdViewActivity screen = show("html");

        // A command unknown under the pelmevex prefix, or one under another prefix, is still kept
        // from the page (true), but neither may fire a reward.
        assertTrue(click(screen, "mbrix://command?cmd=pelmevex.nothing"));
        assertTrue(click(screen, "mbrix://command?cmd=other.reward%3Ahtml"));
        // A configuration change makes the screen call onOrientationDidChange in the page, with a
        // first argument of 0 followed by two integers.
        screen.onConfigurationChanged(screen.getResources().getConfiguration());
        await(() -> String.valueOf(shadowOf(page(screen)).getLastLoadedUrl()).matches("javascript:onOrientationDidChange\\(0, \\d+, \\d+\\)"));
        assertFalse(heard.contains("reward html"));
    }

    /** The platform's web view, which keeps whether web contents debugging was switched on. */
    @Implements(WebView.class)
    public static class ShadowDebuggedWebView extends ShadowWebView {
        /**
         * Static so the test can read it after show returns; the test that installs this shadow
         * clears it first.
         */
        static boolean debugging;

        @Implementation
        public static void setWebContentsDebuggingEnabled(boolean enabled) {
            // Only records the flag; nothing reaches the platform.
            debugging = enabled;
        }
    }

    @Test
    @Config(shadows = ShadowDebuggedWebView.class)
    public void aReleaseBuildLeavesWebContentsDebuggingOff() throws Exception {
        // Cleared first because a static field keeps its value across tests in the same JVM.
        ShadowDebuggedWebView.debugging = false;
        show("html");
        // Passes when debugging was never switched on, whether the SDK called the method with
        // false or not at all.
        assertFalse(ShadowDebuggedWebView.debugging);
    }

    @Test
    public void aPhotoThatCameBackWithoutAPictureReachesThePageAsNull() throws Exception {
        AdViewActivity screen = show("html");
        // Registers a camera activity whose filter takes ACTION_IMAGE_CAPTURE in the default
        // category, so the capture intent can resolve.
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("camera", "camera.Capture"));
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(new ComponentName("camera", "camera.Capture"), capture);

        assertTrue(click(screen, "mbrix://camera"));
        // The result is RESULT_OK but its intent has no extras, so no picture came back.
        shadowOf(screen).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, new Intent());
        // The page must then receive onShouldRotateToOrientation with the quoted string 'null'.
        await(() -> "javascript:onShouldRotateToOrientation('null')".equals(shadowOf(page(screen)).getLastLoadedUrl()));
    }

    @Test
    public void whileTheAdIsShownCrashesGoToTheHostsHandlerWhichIsBackWhenTheScreenCloses() throws Exception {
        List<Throwable> crashes = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.UncaughtExceptionHandler host = (thread, crash) -> crashes.add(crash);
        // A recording handler plays the host app's own handler. It is installed before the screen
        // opens, so the screen wraps it.
        Thread.setDefaultUncaughtExceptionHandler(host);
        try {
            load("app1", "html", "ready");
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            PelmevexAPI.getInstance().show(activity, "html");
            Intent intent = shadowOf(activity).getNextStartedActivity();
            // The screen is opened by hand rather than through openAdScreen, because that helper
            // would restore the previous handler and hide the one the screen installed.
            shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(activity, PelmeVexService.class), service.get().onBind(intent));
            ActivityController<AdViewActivity> screen = Robolectric.buildActivity(AdViewActivity.class, intent).setup();
            // Captured while the screen is up, so this is the handler the screen installed.
            Thread.UncaughtExceptionHandler whileShown = Thread.getDefaultUncaughtExceptionHandler();
            screen.pause().stop().destroy();
            // Destroying the screen must put back the very same host handler object.
            assertSame(host, Thread.getDefaultUncaughtExceptionHandler());

            RuntimeException crash = new RuntimeException("the host's crash");
            // Even after the screen is gone, its handler forwards a crash to the host's handler,
            // which records it exactly once.
            whileShown.uncaughtException(Thread.currentThread(), crash);
            assertEquals(List.of(crash), crashes);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }
}
