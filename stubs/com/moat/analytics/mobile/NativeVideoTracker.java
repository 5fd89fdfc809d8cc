/* Stand-in for the viewability SDK's video tracker (see MoatFactory). */
package com.moat.analytics.mobile;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;

import java.util.HashMap;

public class NativeVideoTracker {

    /**
     * Logs levels only; player and view are ignored.
     */
    public void trackVideoAd(HashMap<String, String> levels, MediaPlayer player, View view) {
        Log.i(MoatFactory.TAG, "trackVideoAd " + levels);
    }

    public void dispatchEvent(MoatAdEvent event) {
        Log.i(MoatFactory.TAG, "dispatchEvent " + event.getType());
    }
}
