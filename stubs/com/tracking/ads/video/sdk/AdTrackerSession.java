/* Stand-in for the viewability SDK's web-view session (see AdTrackerManager). */
package com.tracking.ads.video.sdk;

import android.util.Log;

public class AdTrackerSession {

    public boolean startTracking() {
        Log.i(AdTrackerManager.TAG, "startTracking");
        return true;
    }
}
