package com.draratix.android.sdk.utility;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * The SDK's log, under the tag "DraraTix". It keeps the latest messages, which error reports send
 * along.
 */
public final class DraraTixLog {
    private static final String TAG = "DraraTix";
    private static final int KEPT_MESSAGES = 20;
    /** Logcat cuts longer lines. */
    private static final int LINE_LENGTH = 4000;
    private static final Deque<String> messages = new ArrayDeque<>();

    private DraraTixLog() {
    }

    public static void v(String message) {
        Log.v(TAG, keep("V", message));
    }

    public static void d(String message) {
        Log.d(TAG, keep("D", message));
    }

    public static void i(String message) {
        Log.i(TAG, keep("I", message));
    }

    public static void i(String message, Throwable error) {
        Log.i(TAG, keep("I", message + ": " + error), error);
    }

    public static void e(String message) {
        Log.e(TAG, keep("E", message));
    }

    public static void e(String message, Throwable error) {
        Log.e(TAG, keep("E", message + ": " + error), error);
    }

    public static void e(Throwable error) {
        e(String.valueOf(error.getMessage()), error);
    }

    /**
     * Logs a debug message in pieces that logcat does not cut.
     */
    public static void longDebugLog(String message) {
        for (int start = 0; start < message.length(); start += LINE_LENGTH) {
            d(message.substring(start, Math.min(message.length(), start + LINE_LENGTH)));
        }
    }

    /**
     * The latest messages, oldest first, one a line; never null.
     */
    public static synchronized String getLoggedMessages() {
        return String.join("\n", messages);
    }

    private static synchronized String keep(String level, String message) {
        if (messages.size() == KEPT_MESSAGES) {
            messages.removeFirst();
        }
        messages.addLast(level + "/" + message);
        return message;
    }
}
