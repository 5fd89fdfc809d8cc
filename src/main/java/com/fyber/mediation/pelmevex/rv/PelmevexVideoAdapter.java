/*
 * Drives Pelmevex rewarded video through three flags. sdkStarted, set by onStarted, gates loading;
 * adReady, set by onAdReady, gates showing; adShowing records whether the helper activity has put
 * the ad on screen. startVideo uses up the ready ad and launches PelmeVexVideoHelperActivity,
 * whose onResume calls showVideo and whose onDestroy calls finishVideo while the ad is still
 * showing. onAdClosed clears adShowing, reports dismiss and finishes the helper activity, so the
 * later onDestroy does not report dismiss a second time.
 */
package com.fyber.mediation.pelmevex.rv;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.pelmevex.PelmevexAdapter;
import com.fyber.utils.Logger;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.Map;

/**
 * 
 * This class holds the Pelmevex Ad instance and implements Pelmevex IAdEventsListener
 *
 */
public class PelmevexVideoAdapter extends RewardedVideoMediationAdapter<PelmevexAdapter> implements IAdEventsListener {

	private static final String logTag = PelmevexVideoAdapter.class.getSimpleName();
	
	private boolean adReady = false;
	private boolean adShowing = false;
	private boolean sdkStarted = false;
	private Activity activity;
	private String rescueZone;

	//--------------------------------------------------------------------------
	// Demand Video Adapter
	//--------------------------------------------------------------------------	
	
	public PelmevexVideoAdapter(final PelmevexAdapter adapter, final Map<String, Object> options) {
		super(adapter);
		// This zone name is passed unchanged to every load and show call.
		rescueZone = MediationAdapter.getConfiguration(options, "SPPelmevexRescueZone", String.class);
	}

	@Override
	public void requestVideo(final Context context) {
		
		// A request made before onStarted gets a validation error at once instead of waiting for
		// the SDK.
		if (sdkStarted) {
			PelmevexAPI.getInstance().load(context, rescueZone);
		} else {
			Logger.error(logTag, "Pelmevex service didn't start yet. Try requesting for a video again in a while.");
			notifyValidation(VideoValidationResult.Error);
		}
	}

	@Override
	public void startVideo(final Activity activity) {
		if (adReady) {
			adReady = false; // use the currently loaded ad and reset the state
			activity.startActivity(new Intent(activity, PelmeVexVideoHelperActivity.class));
		}
		else {
			Logger.error(logTag, "Video ad is not ready. Please load the ad first.");
			fail();
		}
	}
	
	//---
	// Methods for the PelmeVexVideoHelperActivity
	//---
	
	void showVideo(final Activity activity) {
		// The activity is kept so onAdClosed can finish the helper activity once the SDK closes
		// the ad.
		this.activity = activity;
		// This guard stops a second show when the helper activity resumes again while the ad is on
		// screen.
		if (!this.isShowing()) {			
			PelmevexAPI.getInstance().show(this.activity, rescueZone);
			adShowing = true;
			show();
		}
	}
	
	void finishVideo() {
		adShowing = false;
		dismiss();
	}
	
	boolean isShowing() {
		return adShowing;
	}
	
	//--------------------------------------------------------------------------
	// Pelmevex IAdEventsListener
	//--------------------------------------------------------------------------	

	@Override
	public void onAdClosed(final String zone) {
		Logger.info(logTag, "Video closed");
		adShowing = false;
		dismiss();
		if (activity != null) {
			activity.finish();
		}
	}

	@Override
	public void onAdReady(final String zone) {
		Logger.info(logTag, "Video loaded successfully");
		// A fresh load clears adShowing and marks the ad ready for the next startVideo.
		adShowing = false;
		adReady = true;
		notifyValidation(VideoValidationResult.Success);
	}

	@Override
	public void onAdRewardConfirmation(final String zone) {
		Logger.info(logTag, "Reward confirmation");
		// The reward is reported only on the SDK's confirmation, separately from the close that
		// reports dismiss.
		complete();
	}

	@Override
	public void onAdShown(final String zone) {
		Logger.info(logTag, "Ad shown");
	}

	@Override
	public void onAdClicked(final String zone) {
		Logger.info(logTag, "Ad clicked");
	}

	@Override
	public void onAdUnavailable(final String zone) {
		Logger.info(logTag, "No video available");
		notifyValidation(VideoValidationResult.NoVideoAvailable);
	}

	@Override
	public void onStarted(final String message) {
		sdkStarted = true;
		Logger.info(logTag, "Pelmevex Started with message: " + message);
	}

}
