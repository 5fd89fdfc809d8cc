/*
 * Tests how NotificationWrapper schedules and shows local notifications. addAndFire schedules one
 * the way the game does, finds its alarm by a request code equal to the notification id, checks
 * the alarm's type and time and fires it. The tests then read the inbox stored in PLATFORM_PREFS,
 * the notification shown and where a tap leads. Messages from fired alarms build up in one
 * notification and in the stored lists until clearNotifications empties them.
 */
package com.galritra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Hashtable;
import java.util.List;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.lua.FlutterActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystem;

@RunWith(RobolectricTestRunner.class)
public class NotificationWrapperTest {

    private ActivityController<? extends Activity> game;
    private Activity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager bar;
    private SharedPreferences prefs;

    @Before
    public void launch() throws Exception {
        // The controller is kept so a tap can be delivered to the running activity as a new
        // intent.
        game = PlatformStartTest.launch().setup();
        activity = game.get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        bar = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        prefs = activity.getSharedPreferences("PLATFORM_PREFS", Context.MODE_PRIVATE);
    }

    /** Schedules a notification as the game does, then fires its alarm as the system would. */
    private void addAndFire(int id, String payload, String msg, String sound) throws Exception {
        Hashtable<String, String> data = new Hashtable<String, String>();
        // A delay of 59.6 seconds yields a wake-up alarm exactly 60000 ms after the shadow clock's
        // now, so the delay lands on whole seconds.
        data.put("secsFromNow", "59.6");
        data.put("notificationId", String.valueOf(id));
        data.put("payload", payload);
        data.put("msg", msg);
        // Sound is added only when given; without it the notification has no sound.
        if (sound != null) {
            data.put("sound", sound);
        }
        NotificationWrapper.addNotification(data);
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            if (shadowOf(alarm.operation).getRequestCode() == id) {
                assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
                assertEquals(ShadowSystem.currentTimeMillis() + 60000, alarm.triggerAtTime);
                // Sending the alarm's PendingIntent is how the system would fire it, and idling
                // runs the receiver.
                alarm.operation.send();
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail("no alarm " + id);
    }

    @Test
    public void alarmShowsTheStoredMessageAndATapOpensTheGame() throws Exception {
        addAndFire(1, "{\"level\":3}", "Lives are full", "on");

        // The message is saved as is, and the payload is saved inside a JSON array.
        assertEquals("Lives are full", prefs.getString("NOTIFICATION_MSG", null));
        assertEquals("[{\"level\":3}]", prefs.getString("NOTIFICATION_DATA", null));
        Notification shown = shadowOf(bar).getNotification(1);
        // The title is the app name and the text is the message; sound on points to the raw
        // notification resource.
        assertEquals("Galritra Lives are full", shadowOf(shown).getContentTitle() + " " + shadowOf(shown).getContentText());
        assertEquals(R.drawable.notification, shown.getSmallIcon().getResId());
        assertEquals("android.resource://com.galritra/" + R.raw.notification, shown.sound.toString());

        // A tap opens the game activity with the payload as NOTIFICATION_DATA.
        shown.contentIntent.send();
        Intent opened = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals("org.cocos2dx.lua.FlutterActivity", opened.getComponent().getClassName());
        assertEquals("{\"level\":3}", opened.getStringExtra("NOTIFICATION_DATA"));

        GameNatives.calls.clear();
        // Both paths, a new intent to the running activity and a fresh launch, post the payload to
        // the game once each.
        game.newIntent(new Intent(opened)); // the game runs: the tap reaches its activity
        Robolectric.buildActivity(FlutterActivity.class, new Intent(opened)).setup(); // the game was closed
        ShadowLooper.idleMainLooper();
        assertEquals(List.of("postNotification NOTIFICATION_DATA {\"level\":3}",
                "postNotification NOTIFICATION_DATA {\"level\":3}"), GameNatives.calls);
    }

    @Test
    public void laterMessagesJoinTheInboxAndClearEmptiesItAll() throws Exception {
        addAndFire(1, "1", "a", null);
        addAndFire(2, "2", "b", null);

        // Messages join with a bar and payloads grow the array; both stay in the one notification
        // with id 1, one line per message.
        assertEquals("a|b", prefs.getString("NOTIFICATION_MSG", null));
        assertEquals("[1,2]", prefs.getString("NOTIFICATION_DATA", null));
        Notification shown = shadowOf(bar).getNotification(1);
        assertEquals(1, shadowOf(bar).size());
        assertNull(shown.sound);
        CharSequence[] lines = shown.extras.getCharSequenceArray(Notification.EXTRA_TEXT_LINES);
        assertEquals("a b", lines[0] + " " + lines[1]);

        // Both stored values become empty strings rather than being removed, since a missing value
        // would print as null in the joined text. The bar empties, and only the alarm with request
        // code 2 stays scheduled.
        NotificationWrapper.clearNotifications();
        assertEquals("", prefs.getString("NOTIFICATION_MSG", null) + prefs.getString("NOTIFICATION_DATA", null));
        assertEquals(0, shadowOf(bar).size());
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(2, shadowOf(alarms.getScheduledAlarms().get(0).operation).getRequestCode());
    }
}
