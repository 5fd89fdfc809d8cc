/*
 * Stand-in for a video-viewability measurement SDK (an outside ad-measurement service). It
 * measures nothing: each call is written to the log under the tag "AdTracker".
 */
package com.tracking.ads.video.sdk;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class AdTrackerManager {

    static final String TAG = "AdTracker";

    public static AdTrackerManager create(Context context) {
        return new AdTrackerManager();
    }

    public AdTrackerVideo createVideoTracker(String partnerId) {
        Log.i(TAG, "createVideoTracker " + partnerId);
        return new AdTrackerVideo();
    }

    public AdTrackerSession createWebTracker(WebView webView) {
        Log.i(TAG, "createWebTracker");
        return new AdTrackerSession();
    }
}
