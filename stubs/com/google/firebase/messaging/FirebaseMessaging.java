/*
 * Stand-in for Firebase Cloud Messaging (a push service): getToken answers, on the main thread,
 * the device's registration token, which FirebaseInstanceId keeps.
 */
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;

public class FirebaseMessaging {

    private static final FirebaseMessaging instance = new FirebaseMessaging();

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public Task<String> getToken() {
        return new Task<String>(FirebaseInstanceId.getInstance().getToken());
    }
}
