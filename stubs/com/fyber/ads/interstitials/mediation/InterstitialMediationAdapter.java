/*
 * Stand-in for the mediation SDK's interstitial adapter type in the NativeX adapter's form
 * (Fyber, an ad service): the obfuscated a_2 under its plain name.
 */
package com.fyber.ads.interstitials.mediation;

public interface InterstitialMediationAdapter<T> extends com.fyber.ads.interstitials.c.a_2<T> {
}
