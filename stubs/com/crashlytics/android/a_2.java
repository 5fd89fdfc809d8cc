/*
 * Stand-in for the Crashlytics kit (a crash-report service), under the obfuscated name the game's
 * code uses. It sends nothing: each call is written to the log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class a_2 {

    private static final String TAG = "Crashlytics";

    public static void a(String breadcrumb) {
        Log.i(TAG, "log " + breadcrumb);
    }

    public static void b(String id) {
        Log.i(TAG, "setUserIdentifier " + id);
    }

    public static void d(String email) {
        Log.i(TAG, "setUserEmail " + email);
    }

    public static void c(String name) {
        Log.i(TAG, "setUserName " + name);
    }

    public static void a(String key, String value) {
        Log.i(TAG, "setString " + key + " " + value);
    }
}
