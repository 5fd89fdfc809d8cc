/*
 * Stand-in for the mediation SDK's parameter-key check (Fyber, an ad service): a key must hold
 * something besides blanks.
 */
package com.fyber.utils;

public final class KeyValidator {

    public static boolean isValid(String key) {
        return key != null && !key.trim().isEmpty();
    }
}
