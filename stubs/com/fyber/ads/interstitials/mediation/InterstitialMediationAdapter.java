/*
 * Stand-in for the mediation SDK's interstitial adapter type in the form that the adapters return
 * (Fyber, an ad service).
 */
package com.fyber.ads.interstitials.mediation;

public interface InterstitialMediationAdapter<T> extends InterstitialAdapter<T> {
}
