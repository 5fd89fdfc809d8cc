/*
 * Stand-in for the Crittercism SDK (a crash-report service). It sends nothing: each call is
 * written to the log under the tag "Crittercism".
 */
package com.crittercism.app;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class Crittercism {

    private static final String TAG = "Crittercism";

    public static void initialize(Context context, String appId) {
        Log.i(TAG, "initialize " + context.getPackageName() + " " + appId);
    }

    public static void leaveBreadcrumb(String breadcrumb) {
        Log.i(TAG, "leaveBreadcrumb " + breadcrumb);
    }

    public static void setUsername(String username) {
        Log.i(TAG, "setUsername " + username);
    }

    public static void setMetadata(JSONObject metadata) {
        Log.i(TAG, "setMetadata " + metadata);
    }
}
