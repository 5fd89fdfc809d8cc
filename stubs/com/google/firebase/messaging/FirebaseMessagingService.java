/*
 * Stand-in for Firebase Cloud Messaging's service (a push service). The real one receives the
 * pushes for the app and hands each to onMessageReceived; here the host (or a test) builds a
 * RemoteMessage and calls onMessageReceived on the service that the manifest declares for
 * com.google.firebase.MESSAGING_EVENT.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
