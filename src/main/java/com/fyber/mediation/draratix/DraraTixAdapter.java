/*
 * Connects the DraraTix SDK to the mediation layer as an adapter for rewarded video only.
 * startAdapter reads two ids from the mediation configuration, initializes DraraTixHelper with the
 * mediation's user id and creates the video ad, which getVideoMediationAdapter then returns. The
 * interstitial and banner getters always return null. MediationAdapterStarter finds this class by
 * name and uses the annotation's name as the key to its configuration.
 */
package com.fyber.mediation.draratix;

import android.app.Activity;

import com.draratix.android.sdk.DraraTixHelper;
import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.draratix.rewardedvideo.DraraTixVideoAd;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;

import java.util.Map;

/**
 * DraraTix mediation adapter: starts the DraraTix SDK; its rewarded videos are DraraTix offers.
 */
@AdapterDefinition(name = "DraraTix",
                   apiVersion = 5,
                   version = "1.0.0-r1",
                   sdkFeatures = {})
public class DraraTixAdapter extends MediationAdapter {
    private static final String tag = DraraTixAdapter.class.getSimpleName();

    // Same text as the annotation's name, which is the key under which MediationAdapterStarter
    // looks up this adapter's configuration.
    protected static final String DRARATIX_MEDIATION_NAME = "DraraTix";
    protected static final String DRARATIX_ADAPTER_VERSION = "1.0.0-r1";

    // Null until startAdapter succeeds, so getVideoMediationAdapter returns null before that or
    // after a failed start.
    private DraraTixVideoAd videoAd;

    /**
     * Starts the SDK with the distributor and property ids of the configuration, for the
     * mediation's user; false when an id is missing.
     */
    @Override
    public boolean startAdapter(final Activity activity, final Map<String, Object> config) {
        final String distributorId = getConfiguration(config, "DraraTixDistributorId", String.class);
        final String propertyId = getConfiguration(config, "DraraTixPropertyId", String.class);
        // Both ids must be non-empty. With either one missing, the method returns false without
        // initializing DraraTixHelper or creating the video ad.
        if (StringUtils.isNullOrEmpty(distributorId) || StringUtils.isNullOrEmpty(propertyId)) {
            FyberLogger.warn(tag, "'DraraTixDistributorId' or 'DraraTixPropertyId' is empty. Adapter won't start");
            return false;
        }
        FyberLogger.info(tag, "Starting DraraTix mediation adapter...");
        // Each successful start replaces the SDK's singleton, which keeps only the activity's
        // application context.
        DraraTixHelper.initialize(activity, distributorId, propertyId, getUserId());
        videoAd = new DraraTixVideoAd(this);
        return true;
    }

    @Override
    public String getName() {
        return DRARATIX_MEDIATION_NAME;
    }

    @Override
    public String getVersion() {
        return DRARATIX_ADAPTER_VERSION;
    }

    @Override
    public RewardedVideoMediationAdapter getVideoMediationAdapter() {
        return videoAd;
    }

    @Override
    public InterstitialMediationAdapter<DraraTixAdapter> getInterstitialMediationAdapter() {
        return null;
    }

    @Override
    public BannerMediationAdapter<DraraTixAdapter> getBannerMediationAdapter() {
        return null;
    }
}
