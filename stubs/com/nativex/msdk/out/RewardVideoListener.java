/*
 * Stand-in for the NativeX SDK's rewarded-video listener (an ad network).
 */
package com.nativex.msdk.out;

public interface RewardVideoListener {

    void onVideoLoadSuccess();

    void onVideoLoadFail();

    void onAdShow();

    void onShowFail(String message);

    void onVideoAdClicked(String unitId);

    void onAdClose(boolean rewarded, String rewardName, float rewardAmount);
}
