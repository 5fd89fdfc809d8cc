/*
 * Stand-in for the mediation SDK's banner adapter type (Fyber, an ad service).
 */
package com.fyber.ads.banners.mediation;

public interface BannerAdapter<T> {
}
