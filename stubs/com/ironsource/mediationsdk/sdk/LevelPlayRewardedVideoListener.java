/* Stand-in for IronSource's rewarded-video listener (an ad service's type). */
package com.ironsource.mediationsdk.sdk;

import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;

public interface LevelPlayRewardedVideoListener {

    void onAdOpened(AdInfo adInfo);
    void onAdClosed(AdInfo adInfo);
    void onAdClicked(Placement placement, AdInfo adInfo);
    void onAdRewarded(Placement placement, AdInfo adInfo);
    void onAdShowFailed(IronSourceError error, AdInfo adInfo);
    void onAdAvailable(AdInfo adInfo);
    void onAdUnavailable();
}
