/*
 * Stand-in for the mediation SDK's banner adapter type in the NativeX adapter's form (Fyber, an
 * ad service): the obfuscated a_2 under its plain name.
 */
package com.fyber.ads.banners.mediation;

public interface BannerMediationAdapter<T> extends com.fyber.ads.a.b.a_2<T> {
}
