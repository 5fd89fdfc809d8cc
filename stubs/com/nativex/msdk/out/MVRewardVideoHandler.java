/*
 * Stand-in for the NativeX SDK's rewarded-video handler (an ad network). It fetches no video:
 * a load is filled while the network has videos (setVideosAvailable, the network's side), a
 * show starts the loaded video, and the user's side ends it (closeShownVideo). Each load and show
 * is logged under the tag "NativeX".
 */
package com.nativex.msdk.out;

import android.app.Activity;
import android.util.Log;

public class MVRewardVideoHandler {

    private static boolean videosAvailable = true;
    private static MVRewardVideoHandler shown;

    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MVRewardVideoHandler(Activity activity, String unitId) {
        this.unitId = unitId;
    }

    /** The network's side: whether it fills the loads from now on. */
    public static void setVideosAvailable(boolean available) {
        videosAvailable = available;
    }

    /** The user's side: closes the video being shown, watched to its end (rewarded) or not. */
    public static void closeShownVideo(boolean rewarded) {
        MVRewardVideoHandler handler = shown;
        shown = null;
        handler.listener.onAdClose(rewarded, "reward", rewarded ? 1 : 0);
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public void load() {
        Log.i("NativeX", "load " + unitId);
        ready = videosAvailable;
        if (ready) {
            listener.onVideoLoadSuccess();
        } else {
            listener.onVideoLoadFail();
        }
    }

    public boolean isReady() {
        return ready;
    }

    public void show(String placementId) {
        show(placementId, null);
    }

    public void show(String placementId, String userId) {
        Log.i("NativeX", "show " + unitId + " " + placementId + " " + userId);
        ready = false;
        shown = this;
        listener.onAdShow();
    }
}
