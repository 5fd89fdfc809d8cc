/*
 * Stand-in for the mediation SDK's interstitial adapter type under its obfuscated name (Fyber,
 * an ad service).
 */
package com.fyber.ads.interstitials.c;

import com.fyber.ads.interstitials.mediation.InterstitialAdapter;

public interface a_2<T> extends InterstitialAdapter<T> {
}
