/*
 * Stand-in for the mediation SDK's banner adapter type under its obfuscated name (Fyber, an ad
 * service).
 */
package com.fyber.ads.a.b;

import com.fyber.ads.banners.mediation.BannerAdapter;

public interface a_2<T> extends BannerAdapter<T> {
}
