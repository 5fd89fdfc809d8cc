/*
 * Writes the SDK's lines to the Android log under one tag. Every debug overload ends in the
 * three-argument form, which checks the shared flag set by enable and disable, while warn writes
 * regardless.
 */
package com.pelmevex.android.service.core;

import android.util.Log;

/**
 * The SDK's log. Debug lines are written only while enabled (the "loggy" option of device-init);
 * warnings always.
 */
public class Logger {

    private static final String TAG = "Pelmevex";
    /**
     * volatile so that enable or disable on one thread takes effect at once for logging on other
     * threads.
     */
    private static volatile boolean enabled = false;

    public static void enable() {
        enabled = true;
    }

    public static void disable() {
        enabled = false;
    }

    public static void debug(String message) {
        debug(TAG, message, null);
    }

    public static void debug(String message, Throwable error) {
        debug(TAG, message, error);
    }

    public static void debug(String tag, String message) {
        debug(tag, message, null);
    }

    public static void debug(String tag, String message, Throwable error) {
        if (enabled) {
            Log.d(tag, message, error);
        }
    }

    public static void warn(String message, Throwable error) {
        Log.w(TAG, message, error);
    }
}
