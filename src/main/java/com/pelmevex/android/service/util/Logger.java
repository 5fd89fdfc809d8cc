/*
 * Maps each name here onto an inherited debug overload with the same arguments; log(tag, message)
 * passes the tag where the other calls pass a message.
 */
package com.pelmevex.android.service.util;

/**
 * The SDK's log under the names the ad screen uses.
 */
public class Logger extends com.pelmevex.android.service.core.Logger {

    public static void debugException(String message, Throwable error) {
        debug(message, error);
    }

    public static void log(String tag, String message) {
        debug(tag, message);
    }

    public static void log(String tag, String message, Throwable error) {
        debug(tag, message, error);
    }

    public static void verbose(String message) {
        debug(message);
    }
}
