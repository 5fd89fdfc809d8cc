/*
 * Wraps an AppLovin incentivized interstitial for the video mediation base class. The ad is
 * created and preloaded in the constructor and again after each hide, so availability checks only
 * read its readiness. Two flags shared across callbacks, rewardVerified from the reward listener
 * and fullyWatched from playback end, are combined in adHidden. Completion is reported only when
 * both are true; both are then cleared before the next preload and the dismissal event.
 */
package com.fyber.mediation.applovin.video;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

import com.fyber.ads.videos.mediation.BaseVideoAdapter;
import com.fyber.ads.videos.mediation.VideoResult;
import com.fyber.mediation.applovin.AppLovinMediationAdapter;
import com.fyber.utils.Logger;

import java.util.Map;

public class AppLovinVideoAdapter extends BaseVideoAdapter<AppLovinMediationAdapter> implements AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {
    private static final String LOG_TAG = "a";
    /**
     * Set from videoPlaybackEnded; read and cleared in adHidden.
     */
    private boolean fullyWatched = false;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    /**
     * Only userRewardVerified sets this true; over-quota, rejection and validation failure all set
     * it false.
     */
    private boolean rewardVerified = false;

    public AppLovinVideoAdapter(AppLovinMediationAdapter owner, Activity activity, String userId) {
        super(owner);
        this.incentivizedAd = AppLovinIncentivizedInterstitial.create(activity);
        this.incentivizedAd.setUserIdentifier(userId);
        // Starts loading immediately, so the first checkAvailability may already find an ad ready.
        preloadAd();
    }

    @Override
    public void checkAvailability(Context context) {
        notifyResult(this.incentivizedAd.isAdReadyToDisplay() ? VideoResult.Success : VideoResult.NoVideoAvailable);
        // Clears flags left from an earlier play, so a new session starts with no reward or full
        // watch recorded.
        this.rewardVerified = false;
        this.fullyWatched = false;
    }

    @Override
    public void show(Activity activity) {
        if (this.incentivizedAd.isAdReadyToDisplay()) {
            // notifyStarted is sent right after the ad is handed to the SDK, not from adDisplayed,
            // which does nothing.
            this.incentivizedAd.show(activity, this, this, this);
            notifyStarted();
            return;
        }
        notifyNotAvailable();
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map response) {
        this.rewardVerified = false;
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map response) {
        this.rewardVerified = false;
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map response) {
        this.rewardVerified = true;
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int responseCode) {
        this.rewardVerified = false;
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        notifyDismissed();
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean fullyWatched) {
        this.fullyWatched = fullyWatched;
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        // For example, a verified reward with playback ending at 80% leaves fullyWatched false, so
        // only the dismissal is reported.
        if (this.rewardVerified && this.fullyWatched) {
            notifyCompleted();
        }
        this.rewardVerified = false;
        this.fullyWatched = false;
        preloadAd();
        notifyDismissed();
    }

    void preloadAd() {
        this.incentivizedAd.preload(this);
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        Logger.debug(LOG_TAG, "Load listener: ad received");
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // A no-fill during preload is only logged; any other load error reports an Error result.
        if (errorCode == 204) {
            Logger.debug(LOG_TAG, "Load listener: no fill");
            return;
        }
        Logger.debug(LOG_TAG, "Load listener: error");
        notifyResult(VideoResult.Error);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd ad) {
    }
}
