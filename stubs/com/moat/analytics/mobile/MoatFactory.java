/*
 * Stand-in for Moat's viewability-measurement SDK (an outside ad-measurement service), under its
 * public names. It measures nothing: each call is written to the log under the tag "Moat".
 */
package com.moat.analytics.mobile;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

public class MoatFactory {

    static final String TAG = "Moat";

    public static MoatFactory create(Context context) {
        return new MoatFactory();
    }

    public NativeVideoTracker createNativeVideoTracker(String partnerId) {
        Log.i(TAG, "createNativeVideoTracker " + partnerId);
        return new NativeVideoTracker();
    }

    public WebAdTracker createWebAdTracker(WebView webView) {
        Log.i(TAG, "createWebAdTracker");
        return new WebAdTracker();
    }
}
