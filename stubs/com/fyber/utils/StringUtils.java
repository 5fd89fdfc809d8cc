/*
 * Stand-in for the mediation SDK's string helpers (Fyber, an ad service).
 */
package com.fyber.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    public static boolean notNullNorEmpty(String value) {
        return !isNullOrEmpty(value);
    }
}
