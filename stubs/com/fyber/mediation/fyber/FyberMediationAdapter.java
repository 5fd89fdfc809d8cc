/*
 * Stand-in for the mediation SDK's own network adapter (Fyber, an ad service). The SDK serves its
 * own ads itself, so this adapter offers no format through the mediation.
 */
package com.fyber.mediation.fyber;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialAdapter;
import com.fyber.ads.videos.mediation.VideoAdapter;
import com.fyber.mediation.MediationAdapter;

import java.util.Map;

public class FyberMediationAdapter extends MediationAdapter {

    @Override
    public String getName() {
        return "Fyber";
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public boolean startAdapter(Activity activity, Map<String, Object> config) {
        return true;
    }

    @Override
    public VideoAdapter<? extends MediationAdapter> getVideoMediationAdapter() {
        return null;
    }

    @Override
    public InterstitialAdapter<? extends MediationAdapter> getInterstitialMediationAdapter() {
        return null;
    }

    @Override
    public BannerAdapter<? extends MediationAdapter> getBannerMediationAdapter() {
        return null;
    }
}
