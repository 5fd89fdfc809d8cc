/*
 * Stand-in for the mediation SDK's adapter base under its obfuscated name (Fyber, an ad service):
 * the project's MediationAdapter in the form that the Pelmevex and DraraTix adapters are written
 * in. a(Activity, Map) starts, a() names, b() versions, c()/d()/e() give the video, interstitial
 * and banner adapters, a(Map, String, Class) reads a configuration value.
 */
package com.fyber.mediation;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.VideoAdapter;

import java.util.Map;

public abstract class c_2 extends MediationAdapter {

    public abstract boolean a(Activity activity, Map<String, Object> config);

    public abstract String a();

    public abstract String b();

    public abstract RewardedVideoMediationAdapter<? extends c_2> c();

    public abstract InterstitialMediationAdapter<? extends c_2> d();

    public abstract BannerMediationAdapter<? extends c_2> e();

    public static <T> T a(Map<String, Object> data, String key, Class<T> clazz) {
        return getValue(data, key, clazz);
    }

    @Override
    public final boolean startAdapter(Activity activity, Map<String, Object> config) {
        return a(activity, config);
    }

    @Override
    public final String getName() {
        return a();
    }

    @Override
    public final String getVersion() {
        return b();
    }

    @Override
    public final VideoAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        return c();
    }

    @Override
    public final InterstitialAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        return d();
    }

    @Override
    public final BannerAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        return e();
    }
}
