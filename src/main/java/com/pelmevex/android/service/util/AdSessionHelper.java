package com.pelmevex.android.service.util;

/** The ad session in front (null while no ad screen is). */
public class AdSessionHelper {

    private static volatile Object current;

    public static void setCurrent(Object session) {
        current = session;
    }
}
