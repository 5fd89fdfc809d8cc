/*
 * Stand-in for the mediation SDK's string helpers under their obfuscated name (Fyber, an ad
 * service): a is StringUtils.isNullOrEmpty.
 */
package com.fyber.utils;

public class c_2 extends StringUtils {

    public static boolean a(String value) {
        return isNullOrEmpty(value);
    }
}
