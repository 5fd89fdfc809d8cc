package com.pelmevex.android;

import android.util.Log;

import com.rollbar.android.Rollbar;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands in for the Rollbar service, which the SDK reports its errors to without initializing the
 * client: each report is written to the log under the tag "Rollbar", where a test reads it.
 */
@Implements(Rollbar.class)
public class ShadowRollbar {

    @Implementation
    protected static void reportMessage(String message) {
        Log.e("Rollbar", message);
    }

    @Implementation
    protected static void reportException(Throwable error, String level, String description) {
        Log.e("Rollbar", level + " " + description, error);
    }
}
