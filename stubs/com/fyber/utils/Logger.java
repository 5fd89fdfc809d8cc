/*
 * Stand-in for the mediation SDK's logger (Fyber, an ad service): hands each message on to
 * android.util.Log under the caller's tag.
 */
package com.fyber.utils;

import android.util.Log;

public class Logger {

    public static void info(String tag, String message) {
        Log.i(tag, message);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void error(String tag, String message) {
        Log.e(tag, message);
    }

    public static void error(String tag, String message, Exception exception) {
        Log.e(tag, message, exception);
    }
}
