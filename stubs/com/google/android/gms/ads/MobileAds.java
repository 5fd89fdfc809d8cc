/*
 * Stand-in for the Google Mobile Ads SDK (an ad service): initialize only records the call in the
 * log under the tag "MobileAds".
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialize " + context.getPackageName());
    }
}
