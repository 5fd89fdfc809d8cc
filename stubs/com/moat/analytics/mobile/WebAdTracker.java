/* Stand-in for the viewability SDK's web-view tracker (see MoatFactory). */
package com.moat.analytics.mobile;

import android.util.Log;

public class WebAdTracker {

    public boolean startTracking() {
        Log.i(MoatFactory.TAG, "startTracking");
        return true;
    }
}
