package com.fyber.mediation.pelmevex.rv;

import android.app.Activity;
import android.os.Bundle;

import com.fyber.mediation.pelmevex.session.PelmevexSession;
import com.pelmevex.android.api.PelmevexAPI;

/**
 * This Activity handles displaying of the Pelmevex video in the proper mechanism 
 */
public class PelmeVexVideoHelperActivity extends Activity {
	
	private PelmevexVideoAdapter videoAd;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read once at creation. The session adapter must already be set at this point.
		videoAd = PelmevexSession.getInstance().getAdapter().getVideoAd();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Tells the Pelmevex SDK about the resume before any show is attempted.
		PelmevexAPI.getInstance().onResume(getApplicationContext());
		// A later resume, after the first one, finds the video already marked as showing and does
		// not show it again.
		if (!videoAd.isShowing()) {
			videoAd.showVideo(this);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		PelmevexAPI.getInstance().onPause(getApplicationContext());
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// onAdClosed clears the showing flag before finishing this activity, so the ad is not
		// dismissed twice.
		if (videoAd.isShowing()) {
			videoAd.finishVideo();
		}
	}

}
