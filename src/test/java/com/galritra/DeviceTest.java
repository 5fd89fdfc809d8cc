/*
 * Robolectric tests for the static Device helpers the game calls: device and app facts, version
 * checks, hashing, currency text, mail and SMS, opening URLs and apps, alert dialogs and closing
 * the app. Before each test the shared GameNatives.calls list is emptied and the game activity is
 * launched; the Device calls take no context, and their reports to the game appear in that list.
 * Work that Device posts to the UI thread runs only when a test idles the main looper, so checks
 * on dialogs, toasts and started intents come after an idle. ShadowApplication hands back started
 * intents newest first, so those checks read the starts in reverse.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.widget.ImageView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.security.Permission;
import java.util.List;

import org.cocos2dx.lib.GameNatives;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The launched game activity, used only to reach system services, the package manager and the
     * application for shadows; no Device call here is handed it.
     */
    private Activity activity;

    @Before
    public void launch() throws Exception {
        // GameNatives.calls is static and outlives a test, so it is emptied first; otherwise the
        // exact-list checks below would see entries from earlier tests.
        GameNatives.calls.clear();
        activity = PlatformStartTest.launch().setup().get();
    }

    @Test
    public void deviceAndAppInfo() {
        ShadowBuild.setManufacturer("Acme");
        ShadowBuild.setProduct("rocket");
        ShadowBuild.setModel("R1");
        ShadowBuild.setVersionRelease("15");
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2");
        // The advertising id is set only around this one read and reset to null in finally, so the
        // later empty-string check and other tests see no id even if this check fails.
        AdvertisingIdClient.setDeviceAdvertisingId("ad-7");
        try {
            assertEquals("ad-7", Device.getAdvertiserIdentifier());
        } finally {
            AdvertisingIdClient.setDeviceAdvertisingId(null);
        }

        // Only a marker is checked in each text, not the whole CPU or memory listing.
        assertTrue(Device.getCpuInfo().contains("processor"));
        assertTrue(Device.getMemoryInfo().startsWith("MemTotal:"));
        // The four build fields come back as set above: manufacturer, product, model, then
        // release.
        assertEquals("Acme rocket R1 15", Device.getDeviceManufacturer() + " " + Device.getDeviceProduct() + " "
                + Device.getDeviceModel() + " " + Device.getSystemVersion());
        assertEquals("a1b2", Device.getDeviceIdentifier());
        // With the id reset to null the getter answers an empty string rather than null; the
        // vendor id is empty as well.
        assertEquals("", Device.getAdvertiserIdentifier());
        assertEquals("", Device.getVendorIdentifier());
        // The version text is package/launch activity, then version name and build number;
        // getVersionString is the same tail with an empty prefix, and getVersion is the build
        // number alone.
        assertEquals("com.galritra/org.cocos2dx.lua.FlutterActivity 1.0 build 1", Device.getVersionInformationString());
        assertEquals(" 1.0 build 1", Device.getVersionString());
        assertEquals(1, Device.getVersion());
        assertEquals("320x470", Device.getRealWidth() + "x" + Device.getRealHeight());
        // The default shadow network counts as connected; the next test clears it to get false.
        assertTrue(Device.isInternetAvailable());
        assertEquals("Google", Device.getPublisherPlatform());
    }

    @Test
    public void systemVersionAndNetworkBranches() {
        // The flag chooses or-equal: 35 passes with it and fails without it, while 34.5 passes
        // strictly, so these checks pin the compared level at 35. Text that is not a number also
        // answers true.
        assertTrue(Device.systemVersionGreaterThan("35", true));
        assertFalse(Device.systemVersionGreaterThan("35", false));
        assertTrue(Device.systemVersionGreaterThan("34.5", false));
        assertTrue(Device.systemVersionGreaterThan("fifteen", false));
        // A null active network is the no-connection case.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(Device.isInternetAvailable());
    }

    @Test
    public void md5AndCurrency() {
        // Digests come back as lowercase hex, and empty input still gets a digest.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Device.md5("hello"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Device.md5(""));
        // Yen takes no fraction digits, so 1234.5 becomes 1,234: the formatter rounds half to
        // even, and 1234 is even.
        assertEquals("\uffe51,234", Device.convertNumberToCurrency("JPY", "ja", 1234.5));
        // Only the dollar amount is pinned, with two fraction digits and comma grouping, so
        // contains is used rather than equals.
        assertTrue(Device.convertNumberToCurrency("USD", "en", 1234.5).contains("$1,234.50"));
        assertEquals("fr", Device.getLocaleFromCode("FR").getLanguage());
        // An unknown currency code answers an empty string and an unknown language code answers
        // null; the FR lookup shows that codes match regardless of case.
        assertEquals("", Device.convertNumberToCurrency("ZZZ", "en", 1));
        assertNull(Device.getLocaleFromCode("zz"));
    }

    @Test
    public void emailAndSMSOpenTheirScreenAndReportSent() {
        // Both calls post their work, so no intent starts until the main looper idles.
        Device.sendHTMLEmail("Hi", "<b>bold</b>", "a@b.c");
        Device.sendSMS("come play");
        ShadowLooper.idleMainLooper();

        ShadowApplication app = shadowOf(activity.getApplication());
        // The SMS intent, started last, comes back first; the mail intent arrives wrapped in a
        // chooser whose EXTRA_INTENT carries address and body.
        assertEquals("come play", app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        Intent mail = app.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("a@b.c", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The HTML body arrives as styled text, so its plain form has no tags.
        assertEquals("bold", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
        // Each channel reports a result of sent to the game, email first.
        assertEquals(List.of("postNotification sendHTMLEmail {\"result\":\"sent\"}",
                "postNotification sendSMS {\"result\":\"sent\"}"), GameNatives.calls);
    }

    @Test
    public void withNoAppToTakeThemEmailAndSMSToastAndReportFailed() {
        // With activity checking on, a start that no app resolves fails, which drives the failure
        // path; telephony off makes SMS unavailable.
        shadowOf(activity.getApplication()).checkActivities(true);
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        Device.sendHTMLEmail("Hi", "x", "a@b.c");
        ShadowLooper.idleMainLooper();
        // Each failure shows its own toast and reports failed to the game.
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
        Device.sendSMS("come play");
        ShadowLooper.idleMainLooper();

        assertEquals("SMS faild, please try again later!", ShadowToast.getTextOfLatestToast());
        assertEquals(List.of("postNotification sendHTMLEmail {\"result\":\"failed\"}",
                "postNotification sendSMS {\"result\":\"failed\"}"), GameNatives.calls);
        // canDisplaySMS follows the telephony feature flag.
        assertFalse(Device.canDisplaySMS());
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertTrue(Device.canDisplaySMS());
    }

    @Test
    public void urlsAndAppsOpen() {
        // No activity resolves the web intent yet, so the URL can't open; registering a browser
        // for that exact view intent makes it openable.
        assertFalse(Device.canOpenURL("https://example.com"));
        Intent view = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("https://example.com"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.browser";
        browser.activityInfo.name = "Browse";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(view, browser);
        assertTrue(Device.canOpenURL("https://example.com"));
        assertTrue(Device.canOpenURL("app://com.galritra"));
        assertFalse(Device.canOpenApp("com.none"));

        // Five calls give four starts: openApp on an absent package starts nothing, which the
        // final null check confirms.
        Device.openURL("https://example.com");
        Device.openURL("app://com.galritra");
        Device.openURL("app://com.galritra?join me");
        Device.openApp("com.none");
        Device.openAppWithQuery("app://com.other", "hi");

        ShadowApplication app = shadowOf(activity.getApplication());
        // openAppWithQuery targets the package named in the URL.
        assertEquals("com.other", app.getNextStartedActivity().getPackage());
        Intent share = app.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " com.galritra join me",
                share.getAction() + " " + share.getPackage() + " " + share.getStringExtra(Intent.EXTRA_TEXT));
        Intent launch = app.getNextStartedActivity();
        // Without a query, the package's launcher activity is started.
        assertEquals(new ComponentName(activity, "org.cocos2dx.lua.FlutterActivity"), launch.getComponent());
        assertTrue(launch.hasCategory(Intent.CATEGORY_LAUNCHER));
        // A plain https URL starts a view intent with the same data.
        assertEquals(view.getData(), app.getNextStartedActivity().getData());
        assertNull(app.getNextStartedActivity());
    }

    @Test
    public void alertsQueueAndClicksReachTheGame() {
        // With no alert created, no button is added and the count is 0. After createAlert, whose
        // cancel text counts as one button, the count goes 2, 3, then stays 3: a second neutral
        // button replaces the first rather than adding one.
        assertEquals(0, Device.addAlertButton(DialogInterface.BUTTON_POSITIVE, "OK"));
        Device.createAlert("First", "one", "Cancel");
        assertEquals(2, Device.addAlertButton(DialogInterface.BUTTON_POSITIVE, "OK"));
        assertEquals(3, Device.addAlertButton(DialogInterface.BUTTON_NEUTRAL, "Later"));
        assertEquals(3, Device.addAlertButton(DialogInterface.BUTTON_NEUTRAL, "Never"));
        // showAlert posts to the UI thread, so the dialog exists only after the idle.
        Device.showAlert();
        ShadowLooper.idleMainLooper();
        AlertDialog first = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("First", shadowOf(first).getTitle().toString());
        assertTrue(first.isShowing());
        ImageView icon = first.findViewById(android.R.id.icon);
        assertEquals(R.drawable.icon, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // A second alert hides the first; closing it brings the first back, so alerts behave as a
        // stack.
        Device.createAlert("Second", "two", "Close");
        Device.showAlert();
        ShadowLooper.idleMainLooper();
        AlertDialog second = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertFalse(first.isShowing());
        assertEquals("Close", second.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();

        // The click reaches the game as onAlertView with the button's which value, -2 for
        // negative.
        assertEquals(List.of("onAlertView -2"), GameNatives.calls);
        assertFalse(second.isShowing());
        AlertDialog back = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("First", shadowOf(back).getTitle().toString());
        assertTrue(back.isShowing());
        // cancelAlert dismisses the alert now on top.
        Device.cancelAlert();
        ShadowLooper.idleMainLooper();
        assertFalse(back.isShowing());
    }

    @Test
    public void euroAmountsTakeTheRequestedLanguage() {
        assertEquals(java.text.NumberFormat.getCurrencyInstance(java.util.Locale.FRANCE).format(1234.5),
                Device.convertNumberToCurrency("EUR", "fr", 1234.5));
    }

    @Test
    public void appLinksShareTheWholeQueryEvenWhenEmpty() {
        // Everything after the first question mark is shared, even a later question mark or
        // nothing at all; newest-first retrieval reads the two starts in reverse.
        Device.openURL("app://com.other?who? me");
        Device.openURL("app://com.other?");

        ShadowApplication app = shadowOf(activity.getApplication());
        assertEquals("", app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("who? me", app.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void twoAlertsFromTheGameThreadBeforeTheScreenRunsBothShowThenBothCancel() throws Exception {
        // All four calls finish on another thread before the UI thread runs anything, so both
        // alerts must be queued rather than the first lost.
        onGameThread(() -> {
            Device.createAlert("One", "1", "OK");
            Device.showAlert();
            Device.createAlert("Two", "2", "OK");
            Device.showAlert();
        });
        ShadowLooper.idleMainLooper();
        List<AlertDialog> shown = ShadowAlertDialog.getShownDialogs().stream()
                .map(d -> (AlertDialog) d).toList();
        // The last two dialogs shown are One then Two, and Two is the one left showing.
        assertEquals("One Two", shadowOf(shown.get(shown.size() - 2)).getTitle() + " "
                + shadowOf(shown.get(shown.size() - 1)).getTitle());
        assertTrue(shown.get(shown.size() - 1).isShowing());

        onGameThread(() -> {
            // Two cancels from the game thread close both; the latest dialog is then One again, no
            // longer showing.
            Device.cancelAlert();
            Device.cancelAlert();
        });
        ShadowLooper.idleMainLooper();
        assertFalse(ShadowAlertDialog.getLatestDialog().isShowing());
        assertEquals("One", shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    /** The game's GL thread: calls Device and ends before the UI thread runs what it posted. */
    private static void onGameThread(Runnable calls) throws InterruptedException {
        // join ensures the work the thread posted waits for the caller's next idle.
        Thread game = new Thread(calls);
        game.start();
        game.join();
    }

    @Test
    public void closeAppFinishesTheTaskThenExits() {
        // The exit is turned into a SecurityException so the test JVM keeps running; the previous
        // manager is restored in finally.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new NoExit());
        try {
            Device.closeApp();
            fail("no exit");
        } catch (SecurityException e) {
            // The message carries status 0, and the activity was already finishing before the exit
            // was attempted.
            assertEquals("exit 0", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        assertTrue(activity.isFinishing());
    }

    /** Turns the exit into an exception; left out of Robolectric's instrumentation, which it would loop in. */
    @DoNotInstrument
    static class NoExit extends SecurityManager {
        /**
         * Left empty so every other permission check passes, including restoring the previous
         * manager.
         */
        public void checkPermission(Permission perm) {
        }

        /**
         * Throws instead of exiting, with the status in the message.
         */
        public void checkExit(int status) {
            throw new SecurityException("exit " + status);
        }
    }
}
