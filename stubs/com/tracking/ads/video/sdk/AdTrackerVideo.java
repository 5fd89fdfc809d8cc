/* Stand-in for the viewability SDK's video tracker (see AdTrackerManager). */
package com.tracking.ads.video.sdk;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class AdTrackerVideo {

    public void trackVideoAd(HashMap<String, String> levels, MediaPlayer player, View view) {
        Log.i(AdTrackerManager.TAG, "trackVideoAd " + levels);
    }

    public void dispatchEvent(AdTrackerEvent event) {
        Log.i(AdTrackerManager.TAG, "dispatchEvent " + event.getType());
    }
}
