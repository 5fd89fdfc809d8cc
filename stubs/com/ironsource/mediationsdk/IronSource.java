/*
 * Stand-in for the IronSource (LevelPlay) mediation SDK (an ad service). No ad server is reached:
 * set-up calls are logged under the tag "IronSource", and the network's and viewer's side of a
 * rewarded video are played through videoLoaded(), videoWatched() and videoClosed().
 */
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

public class IronSource {

    public enum AD_UNIT { REWARDED_VIDEO }

    private static final String TAG = "IronSource";
    private static LevelPlayRewardedVideoListener listener;
    private static final Set<ImpressionDataListener> impressionListeners = new LinkedHashSet<ImpressionDataListener>();
    private static ImpressionData loadedVideo;
    private static Placement showing;

    /** The device's advertising id, or null when Play services have none. */
    public static String getAdvertiserId(Context context) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
        } catch (Exception e) {
            return null;
        }
    }

    public static void setLevelPlayRewardedVideoListener(LevelPlayRewardedVideoListener l) {
        listener = l;
    }

    public static void addImpressionDataListener(ImpressionDataListener l) {
        impressionListeners.add(l);
    }

    public static void setUserId(String userId) {
        Log.i(TAG, "setUserId " + userId);
    }

    public static void init(Activity activity, String appKey, AD_UNIT... adUnits) {
        Log.i(TAG, "init " + appKey + " " + Arrays.toString(adUnits));
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        Log.i(TAG, "shouldTrackNetworkState " + track);
    }

    public static void setConsent(boolean consent) {
        Log.i(TAG, "setConsent " + consent);
    }

    public static Placement getRewardedVideoPlacementInfo(String placementName) {
        return placementName == null ? null : new Placement(placementName);
    }

    public static boolean isRewardedVideoAvailable() {
        return loadedVideo != null;
    }

    /** Shows the loaded video: opened, then its impression; without one the show fails. */
    public static void showRewardedVideo(String placementName) {
        if (loadedVideo == null) {
            listener.onAdShowFailed(new IronSourceError(), new AdInfo());
            return;
        }
        ImpressionData impression = loadedVideo;
        loadedVideo = null;
        showing = getRewardedVideoPlacementInfo(placementName);
        listener.onAdOpened(new AdInfo());
        listener.onAdUnavailable();
        for (ImpressionDataListener l : impressionListeners) {
            l.onImpressionSuccess(impression);
        }
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    /** The network's side: a video from adNetwork, paying revenue (USD), is loaded. */
    public static void videoLoaded(String adNetwork, String instanceName, double revenue) {
        loadedVideo = new ImpressionData(adNetwork, "rewarded_video", instanceName, revenue);
        listener.onAdAvailable(new AdInfo());
    }

    /** The viewer's side: the video on screen is watched to its end. */
    public static void videoWatched() {
        listener.onAdRewarded(showing, new AdInfo());
    }

    /** The viewer's side: the video on screen is closed. */
    public static void videoClosed() {
        showing = null;
        listener.onAdClosed(new AdInfo());
    }
}
