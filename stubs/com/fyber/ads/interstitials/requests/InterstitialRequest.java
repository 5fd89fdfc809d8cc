/*
 * Stand-in for the mediation SDK's interstitial request (Fyber, an ad service): it names the
 * adapter that is to show the interstitial.
 */
package com.fyber.ads.interstitials.requests;

public class InterstitialRequest {

    private final String adapterKey;

    public InterstitialRequest(String adapterKey) {
        this.adapterKey = adapterKey;
    }

    public String getAdapterKey() {
        return adapterKey;
    }
}
