/*
 * Stand-in for the Chartboost ad SDK's entry point (an ad service). No ad server is reached:
 * start, lifecycle and requests are logged under the tag "Chartboost", and the network's and
 * viewer's side are played through fill() and closeAd().
 */
package com.chartboost.sdk;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {

    private static final String TAG = "Chartboost";
    private static ChartboostDelegate delegate;
    private static boolean started;
    private static boolean fill;
    private static final Set<String> cached = new HashSet<String>();
    private static String showing;

    /** Starts the SDK with the app's credentials; without both it stays unstarted. */
    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        Log.i(TAG, "start " + appId + " " + appSignature);
        started = appId != null && appSignature != null;
    }

    public static void setDelegate(ChartboostDelegate d) {
        delegate = d;
    }

    public static void onCreate(Activity activity) {
        Log.i(TAG, "onCreate");
    }

    public static void onStart(Activity activity) {
        Log.i(TAG, "onStart");
    }

    public static void onResume(Activity activity) {
        Log.i(TAG, "onResume");
    }

    public static void onPause(Activity activity) {
        Log.i(TAG, "onPause");
    }

    public static void onStop(Activity activity) {
        Log.i(TAG, "onStop");
    }

    public static void onDestroy(Activity activity) {
        Log.i(TAG, "onDestroy");
    }

    /** Caches an interstitial for the location. */
    public static void cacheInterstitial(String location) {
        if (load(location)) {
            delegate.didCacheInterstitial(location);
        }
    }

    /** Shows the location's interstitial, loading it first when none is cached. */
    public static void showInterstitial(String location) {
        if (load(location) && delegate.shouldDisplayInterstitial(location)) {
            cached.remove(location);
            showing = location;
            delegate.didDisplayInterstitial(location);
        }
    }

    /** Back press: closes an interstitial on screen and answers whether it did. */
    public static boolean onBackPressed() {
        if (showing == null) {
            return false;
        }
        closeAd();
        return true;
    }

    private static boolean load(String location) {
        Log.i(TAG, "load " + location);
        if (!started) {
            Log.e(TAG, "not started");
            return false;
        }
        if (cached.contains(location)) {
            return true;
        }
        if (!delegate.shouldRequestInterstitial(location)) {
            return false;
        }
        if (!fill) {
            delegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
            return false;
        }
        cached.add(location);
        return true;
    }

    /** The network's side: whether it has an ad for each request that follows. */
    public static void fill(boolean hasAds) {
        fill = hasAds;
    }

    /** The viewer's side: closes the interstitial on screen. */
    public static void closeAd() {
        String location = showing;
        showing = null;
        delegate.didDismissInterstitial(location);
        delegate.didCloseInterstitial(location);
    }
}
