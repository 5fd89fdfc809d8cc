/*
 * Robolectric tests that start the app from its manifest launcher and check the activity, the
 * screen text, the startup logs, the memory-warning notifications, the plugin type codes and the
 * order of plugin lifecycle callbacks. launch and idleUntil are public static helpers that other
 * test classes share. Calls that the game's native side receives are recorded in the static
 * GameNatives.calls list, so each test clears that list first. A test then inspects the list after
 * running the paused main looper.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.lua.FlutterActivity;
import org.cocos2dx.plugin.InterfaceLifeCycle;
import org.cocos2dx.plugin.PluginLifeCycleListeners;
import org.cocos2dx.plugin.PluginWrapper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedLooper;

@RunWith(RobolectricTestRunner.class)
public class PlatformStartTest {

    /** Launches the manifest's launcher activity, as the start example does. */
    public static ActivityController<? extends Activity> launch() throws Exception {
        // The launch intent is the package's MAIN/LAUNCHER entry from the manifest; if none is
        // declared it is null and the next statement throws NullPointerException.
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Only builds the controller; callers run setup() to drive create, start, resume and make
        // the activity visible.
        return Robolectric.buildActivity(launcher, intent);
    }

    /** Runs the main looper's posted work until done holds, waiting (up to 10 s) for what other threads post. */
    public static void idleUntil(BooleanSupplier done) {
        // The deadline is twenty seconds of real time, not looper time, so a condition that never
        // holds ends the wait instead of hanging the test.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(20);
        // Runs work already posted before the first check, so a condition that the main thread
        // alone satisfies needs no polling.
        ShadowLooper.idleMainLooper();
        while (!done.getAsBoolean() && System.nanoTime() < end) {
            ((ShadowPausedLooper) ShadowLooper.shadowMainLooper()).poll(100);
            ShadowLooper.idleMainLooper();
        }
    }

    /**
     * GameNatives.calls is static and outlives each test, so without clearing, one test's recorded
     * calls would break the next test's size and index checks.
     */
    @Before
    public void clear() {
        GameNatives.calls.clear();
    }

    /**
     * Checks that the launcher is a FlutterActivity, that both static activity holders point at
     * it, that the first content child shows the game title, and that analytics and ad start-up
     * were logged.
     */
    @Test
    public void launcherStartsTheGameScreenWithAnalyticsAndAds() throws Exception {
        Activity activity = launch().setup().get();

        assertTrue(activity instanceof FlutterActivity);
        assertSame(activity, PlatformActivity.getActivity());
        assertSame(activity, PluginLifeCycleListeners.getActivity());
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals("Galritra", ((TextView) content.getChildAt(0)).getText().toString());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").size() > 0);
        assertTrue(ShadowLog.getLogsForTag("MobileAds").get(0).msg.startsWith("initialize"));
    }

    /**
     * Clock advances run on the paused main looper's clock. The assertions require one warning
     * right away, exactly two calls by 12 s, memoryWarningTimerElapsed as the third call by 17 s,
     * and nothing further by 37 s.
     */
    @Test
    public void lowMemoryPostsWarningThenTimerElapsedAndARepeatRestartsTheWindow() throws Exception {
        launch().setup();
        PlatformApplication app = (PlatformApplication) RuntimeEnvironment.getApplication();

        app.onLowMemory();
        ShadowLooper.idleMainLooper();
        // The notification has an empty payload, so the recorded entry ends with a space after the
        // name.
        assertEquals(List.of("postNotification applicationDidReceiveMemoryWarning "), GameNatives.calls);

        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        app.onLowMemory();
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS);
        assertEquals(2, GameNatives.calls.size());

        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("postNotification memoryWarningTimerElapsed ", GameNatives.calls.get(2));
        ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
        assertEquals(3, GameNatives.calls.size());
    }

    /**
     * Map.of iterates in no fixed order, so the key is passed as the assertion message to name the
     * failing plugin.
     */
    @Test
    public void eachPluginTellsTheGameItsKind() throws Exception {
        launch().setup();
        Map<String, Integer> kinds = Map.of("AdsChartboost", 1, "AdsIronSource", 1, "AnalyticsOmniata", 2,
                "RunawayIAP", 3, "ShareGooglePlay", 4, "UserGooglePlay", 5, "SocialGooglePlay", 6,
                "CrashReportingCrashlytics", 7, "SupportZendesk", 9);
        for (Map.Entry<String, Integer> kind : kinds.entrySet()) {
            Object plugin = PluginWrapper.initPlugin("org.cocos2dx.plugin." + kind.getKey());
            assertEquals(kind.getKey(), kind.getValue().intValue(), PluginWrapper.getPluginType(plugin));
        }
        // An object that is not a plugin gets -1.
        assertEquals(-1, PluginWrapper.getPluginType(new Object()));
    }

    /**
     * The start listener is added twice, yet the expected list holds one "start" per start, and
     * "back" arrives though no back listener is added.
     */
    @Test
    public void registeredPluginGetsEachActivityEventOnceInOrder() throws Exception {
        final List<String> events = new ArrayList<String>();
        InterfaceLifeCycle plugin = new RecordingPlugin(events);
        PluginLifeCycleListeners.registerPlugin(plugin);
        PluginLifeCycleListeners.addOnCreateListener(plugin);
        PluginLifeCycleListeners.addOnStartListener(plugin);
        PluginLifeCycleListeners.addOnResumeListener(plugin);
        PluginLifeCycleListeners.addOnPauseListener(plugin);
        PluginLifeCycleListeners.addOnStopListener(plugin);
        PluginLifeCycleListeners.addOnRestartListener(plugin);
        PluginLifeCycleListeners.addOnSaveInstanceStateListener(plugin);
        PluginLifeCycleListeners.addOnActivityResultListener(plugin);
        PluginLifeCycleListeners.addOnDestroyListener(plugin);
        PluginLifeCycleListeners.addOnStartListener(plugin);

        ActivityController<? extends Activity> controller = launch().setup();
        controller.get().onBackPressed();
        controller.pause().saveInstanceState(new Bundle()).stop().restart().resume();
        // Called directly with request code 7, which shows up as "result 7" between the resume and
        // the final pause.
        PlatformActivity.getPlatformActivity().onActivityResult(7, Activity.RESULT_OK, null);
        controller.pause().stop().destroy();

        assertEquals(List.of("create", "start", "resume", "back", "pause", "save", "stop", "restart",
                "start", "resume", "result 7", "pause", "stop", "destroy"), events);
        // A fresh instance finds the plugin under its simple class name, so the lookup sees what
        // the static registerPlugin stored.
        assertSame(plugin, new PluginLifeCycleListeners().getPlugin("RecordingPlugin"));
    }

    /**
     * Records each callback as a short word in the list the test passes in; onActivityResult
     * returns true and onBackPressed false.
     */
    static class RecordingPlugin implements InterfaceLifeCycle {
        private final List<String> events;

        RecordingPlugin(List<String> events) {
            this.events = events;
        }

        public void onCreate(Bundle b) { events.add("create"); }
        public void onStart() { events.add("start"); }
        public void onStop() { events.add("stop"); }
        public void onPause() { events.add("pause"); }
        public void onResume() { events.add("resume"); }
        public void onRestart() { events.add("restart"); }
        public void onDestroy() { events.add("destroy"); }
        public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("result " + requestCode);
            return true;
        }
        public boolean onBackPressed() {
            events.add("back");
            return false;
        }
        public void onSaveInstanceState(Bundle outState) { events.add("save"); }
    }
}
