/*
 * Stand-in for a crash-report service's client (an outside service). It sends nothing: each report
 * is written to the log under the tag "ErrorReporter", where the host (or a test) reads it.
 */
package com.crashreport.client.api;

import android.util.Log;

public final class ErrorReporter {

    private static final String TAG = "ErrorReporter";

    public static void report(String message) {
        Log.e(TAG, message);
    }

    public static void report(Throwable error, String severity, String message) {
        Log.e(TAG, severity + " " + message, error);
    }
}
