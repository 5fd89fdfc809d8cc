/*
 * Stand-in for the mediation SDK's map helpers (Fyber, an ad service).
 */
package com.fyber.utils;

import java.util.Map;

public final class MapUtils {

    public static boolean isNotEmpty(Map<?, ?> map) {
        return map != null && !map.isEmpty();
    }
}
