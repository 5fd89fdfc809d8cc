/*
 * Lazily created singleton; getInstance is synchronized, but the stored ad is not.
 */
package com.fyber.mediation.draratix.session;

import com.fyber.mediation.draratix.rewardedvideo.DraraTixVideoAd;

/**
 * Process-wide holder through which the ad being shown reaches DraraTixVideoMediationActivity.
 */
public class CurrentAdHolder {
    private static CurrentAdHolder instance = null;
    private DraraTixVideoAd videoAd;

    private CurrentAdHolder() {
    }

    public static synchronized CurrentAdHolder getInstance() {
        if (instance == null) {
            instance = new CurrentAdHolder();
        }
        return instance;
    }

    public final DraraTixVideoAd getVideoAd() {
        // Null until setVideoAd is first called.
        return videoAd;
    }

    /**
     * Overwrites any earlier ad, so only the most recently set one is reachable.
     */
    public final void setVideoAd(DraraTixVideoAd videoAd) {
        this.videoAd = videoAd;
    }
}
