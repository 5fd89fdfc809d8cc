/*
 * Stand-in for the mediation SDK's interstitial adapter type (Fyber, an ad service).
 */
package com.fyber.ads.interstitials.mediation;

import android.app.Activity;

public interface InterstitialAdapter<T> {

    void show(Activity activity);
}
