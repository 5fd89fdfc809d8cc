/*
 * Stand-in for the mediation SDK's logger under its obfuscated name (Fyber, an ad service):
 * a errors, b debug, c info, d warnings, handed on to Logger.
 */
package com.fyber.utils;

public class a_2 extends Logger {

    public static void a(String tag, String message) {
        error(tag, message);
    }

    public static void b(String tag, String message) {
        debug(tag, message);
    }

    public static void c(String tag, String message) {
        info(tag, message);
    }

    public static void d(String tag, String message) {
        warn(tag, message);
    }
}
