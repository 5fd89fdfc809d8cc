/*
 * Stand-in for the Helpshift SDK (a help-desk service): All provides the SDK's features to
 * Core.init.
 */
package com.helpshift;

public class All {

    private static final All instance = new All();

    public static All getInstance() {
        return instance;
    }
}
