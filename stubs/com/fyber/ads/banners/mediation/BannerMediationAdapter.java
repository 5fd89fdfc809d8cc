/*
 * Stand-in for the mediation SDK's banner adapter type in the form that the adapters return
 * (Fyber, an ad service).
 */
package com.fyber.ads.banners.mediation;

public interface BannerMediationAdapter<T> extends BannerAdapter<T> {
}
