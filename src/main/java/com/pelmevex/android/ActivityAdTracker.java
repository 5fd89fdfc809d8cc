package com.pelmevex.android;

import android.app.Activity;

import com.pelmevex.android.service.core.Logger;

/**
 * Notes when the ad screen comes to the front and when it leaves it, closed by the ad or not.
 */
public class ActivityAdTracker {

    public static void onActivityResumed(Activity activity) {
        Logger.debug("ad screen resumed: " + activity);
    }

    public static void onActivityPaused(Activity activity, boolean closedProperly) {
        Logger.debug("ad screen paused: " + activity + (closedProperly ? " (closed)" : " (left)"));
    }
}
