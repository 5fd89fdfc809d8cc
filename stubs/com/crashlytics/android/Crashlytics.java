/*
 * Stand-in for the Crashlytics kit (a crash-report service). It sends nothing: each call is
 * written to the log under the tag "Crashlytics".
 */
package com.crashlytics.android;

import android.util.Log;

public class Crashlytics {

    private static final String TAG = "Crashlytics";

    public static void log(String breadcrumb) {
        Log.i(TAG, "log " + breadcrumb);
    }

    public static void setUserIdentifier(String id) {
        Log.i(TAG, "setUserIdentifier " + id);
    }

    public static void setUserEmail(String email) {
        Log.i(TAG, "setUserEmail " + email);
    }

    public static void setUserName(String name) {
        Log.i(TAG, "setUserName " + name);
    }

    public static void setString(String key, String value) {
        Log.i(TAG, "setString " + key + " " + value);
    }
}
