/*
 * Stand-in for Firebase Instance ID (a push service's registration), under the obfuscated names
 * that HelpshiftWrapper calls: a() is the instance, d() the device's registration token, made
 * once per run.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private final String token = "fcm-" + UUID.randomUUID();

    public static FirebaseInstanceId a() {
        return instance;
    }

    public String d() {
        return token;
    }
}
