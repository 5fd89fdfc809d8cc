/*
 * Routes each incoming push message. A message with a notification payload and data type "zendesk"
 * is first offered to the shared ZendeskWrapper, which may refresh an open ticket view. If the
 * wrapper declines, a local notification is posted from the payload's title and body. Every other
 * message goes to HelpshiftWrapper. Tapping the notification relaunches the app's launch activity
 * with every data entry attached as an extra, and ZendeskWrapper.onResume later looks there for a
 * ticket_id.
 */
package org.cocos2dx.plugin;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;
import java.util.Objects;

/**
 * Receives push notifications and handles those of type "zendesk": the
 * ticket view is refreshed when possible, otherwise a notification is shown.
 */
public class ZendeskFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "ZendeskFirebaseMessagingService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Received notification from: " + remoteMessage.getFrom());

        // Zendesk's messages have a notification payload and type "zendesk"; every other message
        // goes on to Helpshift, which keeps those whose origin is "helpshift".
        String type = remoteMessage.getData().get("type");
        if (remoteMessage.getNotification() != null && Objects.equals(type, "zendesk")) {
            // A missing ticket_id gives null, which is passed on unchanged to handleTicketUpdate.
            String ticketId = remoteMessage.getData().get("ticket_id");
            // True only when Support is initialized and refreshRequest succeeds; any other outcome
            // falls through to posting a system notification.
            if (ZendeskWrapper.getSharedWrapper().handleTicketUpdate(ticketId)) {
                Log.d(TAG, "ZendeskWrapper handled the ticket update.");
            } else {
                // getNotification() cannot be null here, because the outer condition already
                // checked it.
                String title = remoteMessage.getNotification().getTitle();
                String body = remoteMessage.getNotification().getBody();
                Log.d(TAG, "Zendesk notification, title: " + title + ", body: " + body);
                sendNotification(title, body, remoteMessage.getData());
            }
        } else {
            Log.d(TAG, "Notification was not of type 'zendesk'");
            HelpshiftWrapper.getSharedWrapper().handlePush(this, remoteMessage);
        }
    }

    /**
     * Builds a tap intent from the message data, ensures the "support_channel" channel exists, and
     * posts one notification.
     */
    private void sendNotification(String title, String body, Map<String,String> data) {
        String channelId = "support_channel";

        Context context = getApplicationContext();
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(getPackageName());
        // Every data entry becomes a string extra, including type and ticket_id;
        // ZendeskWrapper.onResume reads ticket_id from the relaunched activity's intent.
        if (data != null) {
            for (Map.Entry<String,String> item : data.entrySet()) {
                intent.putExtra(item.getKey(), item.getValue());
            }
        }

        // Android 12 and later require a mutability flag on every PendingIntent. The intent's
        // extras replace those of an earlier notification's, so a tap opens this ticket.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        // getIdentifier returns 0 when the app package has no drawable named "notification".
        int iconResId = context.getResources().getIdentifier("notification",
                "drawable", getPackageName());
        Uri soundUri = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(iconResId)
                .setContentTitle(title)
                .setContentText(body)
                .setAutoCancel(true)
                .setSound(soundUri)
                .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        // Creating a channel whose id already exists leaves the existing channel in place, so this
        // can run before every notify.
        NotificationChannel channel = new NotificationChannel(channelId,
                "Support", NotificationManager.IMPORTANCE_DEFAULT);
        notificationManager.createNotificationChannel(channel);

        // A fixed id means each new support notification replaces the previous one instead of
        // stacking.
        int id = 0;

        notificationManager.notify(id, notificationBuilder.build());
    }
}
