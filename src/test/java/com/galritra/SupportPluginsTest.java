/*
 * Robolectric tests for the two help-desk plugins. Each plugin is built by class name through
 * PluginWrapper.initPlugin and configured through configDeveloperInfo with key-value pairs. Push
 * messages go through the messaging service that the manifest declares, just as the push service
 * would deliver them. The tests check three outputs: messages logged under each wrapper's tag,
 * results recorded in GameNatives.calls, and the notification manager's notification with id 0.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.lua.FlutterActivity;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SupportHelpshift;
import org.cocos2dx.plugin.SupportZendesk;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import zendesk.support.Support;

@RunWith(RobolectricTestRunner.class)
public class SupportPluginsTest {

    /**
     * Prefix of a plugin's result notification; in these tests it is followed by 0 with a success
     * message or 1 with a failure message.
     */
    private static final String HELPSHIFT = "onResult org.cocos2dx.plugin.SupportHelpshift ";
    private static final String ZENDESK = "onResult org.cocos2dx.plugin.SupportZendesk ";

    @Before
    public void clear() {
        GameNatives.calls.clear();
    }

    /**
     * The expected log order is not the call order: the token and identifier entries come early,
     * and the login entry comes after the screens.
     */
    @Test
    public void helpshiftInstallsFromItsConfigLogsInShowsScreensAndCountsMessages() throws Exception {
        PlatformStartTest.launch().setup();
        SupportHelpshift helpshift = helpshift("apiKey", "key", "domain", "galritra.helpshift.com",
                "appId", "app_1", "token", "t0", "defaultOptions", "{\"enableInAppNotification\":\"yes\"}");
        helpshift.login(map("userId", "u1", "name", "Ann", "email", "ann@example.com"));
        helpshift.leaveBreadCrumb("level 3");
        helpshift.showFAQs(map("a", "1"));
        helpshift.showFAQSection("s2", map());
        helpshift.showSingleFAQ("f3", map());
        helpshift.showConversation(map());
        // A push whose origin is helpshift is handed to the plugin, which raises the count to 1.
        push(map("origin", "helpshift", "alert", "new reply"), null, null);
        assertEquals(1, helpshift.getNotificationCount());
        helpshift.getNotificationCountFromRemote();
        helpshift.logout(map());
        ShadowLooper.idleMainLooper();

        // The token is read back rather than written out, so the test does not depend on its
        // value.
        String fcm = "registerDeviceToken " + FirebaseInstanceId.getInstance().getToken();
        assertEquals(List.of("init", "install galritra.helpshift.com app_1 {enableInAppNotification=yes}",
                "registerDeviceToken t0", "setUserIdentifier u1", fcm, "leaveBreadCrumb level 3",
                "showFAQs {a=1}", "showFAQSection s2 {}", "showSingleFAQ f3 {}", "showConversation {}",
                "login u1 Ann ann@example.com", "handlePush {origin=helpshift, alert=new reply}", "logout"),
                logsAfter("Helpshift", "init"));
        // Only the remote count reaches the game: code 0 and the count 1 from the push above.
        assertEquals(List.of(HELPSHIFT + "0 getNotificationCountFromRemote "
                + "Helpshift succeeded to get Notification Count {\"count\":1}"), GameNatives.calls);
    }

    /**
     * Without apiKey the plugin logs only init, a login without userId is ignored, and the remote
     * count fails with code 1 and an empty JSON object.
     */
    @Test
    public void helpshiftWithoutCredentialsIsNotInstalledAndIgnoresLoginWithoutUser() throws Exception {
        PlatformStartTest.launch().setup();
        SupportHelpshift helpshift = helpshift("domain", "galritra.helpshift.com", "appId", "app_1",
                "defaultOptions", "not json");
        helpshift.login(map("name", "Ann"));
        helpshift.getNotificationCountFromRemote();
        ShadowLooper.idleMainLooper();

        assertEquals(List.of("init"), logsAfter("Helpshift", "init"));
        // The message ends after the colon.
        assertEquals("invalid install credentials : ", logsAfter("HelpshiftWrapper", "invalid").get(0));
        assertEquals(List.of(HELPSHIFT + "1 getNotificationCountFromRemote "
                + "Helpshift failed to get Notification Count {}"), GameNatives.calls);
    }

    @Test
    public void zendeskStartsFromItsConfigBuildsTicketFieldsShowsScreensCountsAndOpensTheLaunchTicket()
            throws Exception {
        Activity activity = PlatformStartTest.launch().setup().get();
        // A ticket id in the launch intent is taken out by the plugin and posted to the game as
        // zendeskLaunchWithTicket.
        activity.getIntent().putExtra("ticket_id", "42");
        SupportZendesk zendesk = zendesk("domain", "https://galritra.zendesk.com", "appId", "app_2",
                "clientId", "client_2", "category", "7");
        zendesk.login(map("userId", "u7", "disableTicketCreation", "true"));
        zendesk.showFAQs(map());
        zendesk.showFAQSection("3", map());
        zendesk.showSingleFAQ("5", map());
        zendesk.showConversation(map());
        // Three replies, two on one ticket, give the count 3, so each reply counts, not each
        // ticket.
        Support.INSTANCE.agentReplied("42");
        Support.INSTANCE.agentReplied("42");
        Support.INSTANCE.agentReplied("43");
        zendesk.getNotificationCountFromRemote();
        ShadowLooper.idleMainLooper();

        assertFalse(activity.getIntent().hasExtra("ticket_id"));
        assertEquals(List.of("postNotification zendeskLaunchWithTicket 42", ZENDESK
                + "0 getNotificationCountFromRemote Zendesk succeeded to get Notification Count {\"count\":3}"),
                GameNatives.calls);
        assertEquals(3, zendesk.getNotificationCount());
        // With a userId in the login, the identity logged is still anonymous.
        List<String> logs = logsAfter("Zendesk", "init");
        assertEquals(List.of("init https://galritra.zendesk.com app_2", "setIdentity anonymous"), logs.subList(0, 2));
        // The ticket fields carry the userId, the app name, the version and a last field whose
        // value is left unchecked.
        String ticket = "RequestActivity tags=[galritra, android] fields=[17911893780889=u7, "
                + "17975321296793=Galritra, 17975453509017=1.0 (1), 17975529816857=";
        // Category "7" shows as categories [7]; each screen in the logs shows contactUs=false.
        assertTrue(logs.get(2), logs.get(2).startsWith("show HelpCenterActivity categories [7] "
                + "contactUs=false conversations=false [" + ticket));
        assertTrue(logs.get(2).endsWith("], ViewArticleActivity contactUs=false]"));
        assertTrue(logs.get(3).startsWith("show HelpCenterActivity sections [3] contactUs=false"));
        assertTrue(logs.get(4).startsWith("show ViewArticleActivity 5 contactUs=false [" + ticket));
        assertTrue(logs.get(5).startsWith("show RequestListActivity contactUs=false [" + ticket));
        assertEquals("registerWithDeviceIdentifier " + FirebaseInstanceId.getInstance().getToken(), logs.get(6));
    }

    /**
     * Without clientId the plugin is not initialized: the count fails with code 1, push
     * registration logs a failure, and a push for the open ticket 61 still shows a notification.
     */
    @Test
    public void zendeskWithoutClientIdIsNotInitializedSoCountsFailAndTicketPushesNotify() throws Exception {
        PlatformStartTest.launch().setup();
        SupportZendesk zendesk = zendesk("domain", "https://galritra.zendesk.com", "appId", "app_2");
        Support.INSTANCE.openRequest("61");
        zendesk.getNotificationCountFromRemote();
        push(map("type", "zendesk", "ticket_id", "61"), "Reply", "On the open ticket");
        ShadowLooper.idleMainLooper();

        assertEquals(List.of(ZENDESK + "1 getNotificationCountFromRemote "
                + "Zendesk failed to get Notification Count {}"), GameNatives.calls);
        assertTrue(logsAfter("ZendeskWrapper", "Push").contains("Push notification registration failed."));
        assertEquals("On the open ticket", supportNotification().extras.getString(Notification.EXTRA_TEXT));
    }

    /**
     * With both plugins set up, a push for the open ticket 51 only refreshes it. Pushes for other
     * tickets show a notification that opens FlutterActivity with the ticket, and only
     * helpshift-origin pushes reach that plugin.
     */
    @Test
    public void pushesRefreshTheOpenTicketNotifyOtherTicketsAndGoOnToHelpshift() throws Exception {
        PlatformStartTest.launch().setup();
        zendesk("domain", "https://galritra.zendesk.com", "appId", "app_2", "clientId", "client_2");
        helpshift("apiKey", "key", "domain", "galritra.helpshift.com", "appId", "app_1");
        Support.INSTANCE.openRequest("51");

        push(map("type", "zendesk", "ticket_id", "51"), "Reply", "On the open ticket");
        assertEquals(List.of("refreshRequest 51"), logsAfter("Zendesk", "refresh"));
        assertNull(supportNotification());

        push(map("type", "zendesk", "ticket_id", "52"), "Reply", "On another ticket");
        Notification shown = supportNotification();
        assertEquals("Reply", shown.extras.getString(Notification.EXTRA_TITLE));
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(FlutterActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("52", open.getStringExtra("ticket_id"));
        assertEquals("zendesk", open.getStringExtra("type"));
        // The notification for ticket 53 replaces the one for 52, since both use id 0.
        push(map("type", "zendesk", "ticket_id", "53"), "Reply", "On a third ticket");
        assertEquals("53", shadowOf(supportNotification().contentIntent).getSavedIntent().getStringExtra("ticket_id"));

        push(map("origin", "helpshift"), null, null);
        push(map("origin", "elsewhere"), "Hi", "Not for the help desks");
        assertEquals(List.of("handlePush {origin=helpshift}"), logsAfter("Helpshift", "handlePush"));
    }

    /** The push service's side: hands a message to the service that the manifest declares for it. */
    private static void push(HashMap<String, String> data, String title, String body) throws Exception {
        // Finds the service by its intent action within the app's package, so whatever class the
        // manifest names gets the message; with no match, get(0) throws IndexOutOfBoundsException.
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        String name = app.getPackageManager().queryIntentServices(event, 0).get(0).serviceInfo.name;
        // Built and created through Robolectric so that the service's onCreate runs before it
        // receives the message.
        Service service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
        ((FirebaseMessagingService) service).onMessageReceived(new RemoteMessage("sender", data, title, body));
    }

    /**
     * Returns the notification with id 0, or null if none is shown; when one is shown, it also
     * checks its channel and that the channel exists.
     */
    private static Notification supportNotification() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(0);
        if (shown != null) {
            assertEquals("support_channel", shown.getChannelId());
            assertNotNull(manager.getNotificationChannel("support_channel"));
        }
        return shown;
    }

    /**
     * The pairs are copied into a Hashtable for configDeveloperInfo; map builds them from
     * alternating keys and values.
     */
    private static SupportHelpshift helpshift(String... info) {
        SupportHelpshift plugin = (SupportHelpshift) PluginWrapper.initPlugin("org.cocos2dx.plugin.SupportHelpshift");
        plugin.configDeveloperInfo(new Hashtable<String, String>(map(info)));
        return plugin;
    }

    private static SupportZendesk zendesk(String... info) {
        SupportZendesk plugin = (SupportZendesk) PluginWrapper.initPlugin("org.cocos2dx.plugin.SupportZendesk");
        plugin.configDeveloperInfo(new Hashtable<String, String>(map(info)));
        return plugin;
    }

    /**
     * A LinkedHashMap keeps insertion order, so toString gives {origin=helpshift, alert=new reply}
     * as the logs expect. An odd count of arguments makes the last key throw
     * ArrayIndexOutOfBoundsException.
     */
    private static HashMap<String, String> map(String... pairs) {
        HashMap<String, String> map = new java.util.LinkedHashMap<String, String>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /** The messages logged under tag from the last one that starts with first on. */
    private static List<String> logsAfter(String tag, String first) {
        // Each message starting with first resets the list, so the result starts at the last such
        // message. For example, init, a, init, b gives [init, b]; with no match the list is empty.
        List<String> logs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(first)) {
                logs.clear();
            }
            if (item.msg.startsWith(first) || !logs.isEmpty()) {
                logs.add(item.msg);
            }
        }
        return logs;
    }
}
