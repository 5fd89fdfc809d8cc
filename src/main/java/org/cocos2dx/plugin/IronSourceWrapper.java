/*
 * Connects the game to the IronSource rewarded-video SDK and reports its events to the game as
 * "fyberStatusChange" notifications carrying a status (0 opened, 1 closed, 2 rewarded, 3 show
 * failed) and a placement id. getSharedWrapper hands out one lazily created instance;
 * setPluginContext stores the context and hooks pause, resume and activity-result forwarding, and
 * configDeveloperInfo reads the keys and calls start to register the listeners and initialize the
 * SDK. showVideo records the placement that the open, close and failure callbacks report.
 * Impression callbacks send the ad revenue to Firebase Analytics and Singular.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.adunit.adapter.utility.AdInfo;
import com.ironsource.mediationsdk.impressionData.ImpressionData;
import com.ironsource.mediationsdk.impressionData.ImpressionDataListener;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.LevelPlayRewardedVideoListener;
import com.galritra.PlatformActivity;
import com.singular.sdk.Singular;
import com.singular.sdk.SingularAdData;

import java.util.Hashtable;

import org.json.JSONObject;

public class IronSourceWrapper implements InterfaceLifeCycle, LevelPlayRewardedVideoListener, ImpressionDataListener
{
    protected static final String TAG = "IronSourceWrapper";
        
    private static AdsIronSource adRef = null;
    private static IronSourceWrapper mAdapter = null;

    private Context context;
    
    /**
     * Set by showVideo and by onAdRewarded and cleared after a close or reward is reported; while
     * null, callbacks put "unknown" in the message.
     */
    private Placement rewardedPlacement;
    
    /**
     * Cached availability: onAdAvailable sets it, onAdUnavailable clears it, and
     * isRewardedVideoAvailable refreshes it from the SDK while it is false.
     */
    private boolean rewardedVideoIsAvailable = false;
    
    /** Intent store */
    protected Intent intent;
    public String appKey;
    public String userId;
    public boolean debug;

    protected IronSourceWrapper() { }

    /**
     * Static and set before any key is read, so every call after the first returns at once.
     */
    private static boolean isInited = false;
    
    public void setPluginContext(Context pContext) {
    	// The null check makes registration happen once; a later call with another context keeps
    	// the first one.
    	if(context == null) {
    		context = pContext;
	        PluginLifeCycleListeners.registerPlugin(this);
	        PluginLifeCycleListeners.addOnPauseListener(this);
	        PluginLifeCycleListeners.addOnResumeListener(this);
	        PluginLifeCycleListeners.addOnActivityResultListener(this);
    	}
    }

    public void setAdsRef(AdsIronSource adRef) {
    	IronSourceWrapper.adRef = adRef;
    }

    public static IronSourceWrapper getSharedWrapper() {
    	if (mAdapter == null) {
			mAdapter = new IronSourceWrapper();
		}
		return mAdapter;
    }
    
    @SuppressWarnings("static-access")
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
    	if (isInited) {
    		return;
    	}
    	isInited = true;
        if (cpInfo.get("appKey") != null) {
        	this.appKey = cpInfo.get("appKey");
		}
        if (cpInfo.get("userId") != null) {
        	this.userId = cpInfo.get("userId");
        } else {
        	// Without a userId key the SDK's advertiser id becomes the user id; a missing appKey
        	// leaves appKey null when start passes it to init.
        	this.userId = IronSource.getAdvertiserId(PluginLifeCycleListeners.getActivity());
        }
        start();
    }

    private void start() {
		// A RuntimeException from any step is only logged, and the steps after the failing one are
		// skipped.
		try{
			// Both listeners are the shared instance, the same object the game gets from
			// getSharedWrapper.
			IronSource.setLevelPlayRewardedVideoListener(getSharedWrapper());
			IronSource.addImpressionDataListener(getSharedWrapper());
			IronSource.setUserId(userId);
			IronSource.init(PluginLifeCycleListeners.getActivity(), appKey,IronSource.AD_UNIT.REWARDED_VIDEO);
			IronSource.shouldTrackNetworkState(context, true);
			IronSource.setConsent(true);
		}
		catch(RuntimeException e) {
			Log.d(TAG, e.getLocalizedMessage());
		}
	}

    private void setIntent(Intent intent) {
    	this.intent = intent;
    }
    
    private void resetIntent() {
    	intent = null;
    }
    
    public void requestVideo(JSONObject jsParams) {
    	Log.i(TAG, "requestVideo");
    }
    
    public void showVideo(String placementName) {
    	Log.i(TAG, "showVideo");
    	// Looked up before showing so that onAdOpened and onAdShowFailed can report this
    	// placement's id.
    	rewardedPlacement = IronSource.getRewardedVideoPlacementInfo(placementName);
    	IronSource.showRewardedVideo(placementName);
    }
    
    /**
     * Posts a fixed status-0 response without asking the SDK anything.
     */
    public void requestRewards(String info) {
    	Log.i(TAG, "requestRewards:" + info);
    	PlatformActivity.postNotificationJava("fyberVCResponse", "{\"status\": 0}");
    }
    
	@Override
	public void onAdOpened(AdInfo adInfo) {
		Log.i(TAG, "onAdOpened");
		String message = String.format("{\"status\": 0, \"placementId\": \"%s\"}", "unknown");
		if (rewardedPlacement != null) {
			message = String.format("{\"status\": 0, \"placementId\": \"%s\"}", rewardedPlacement.getPlacementId());
		}
		PlatformActivity.postNotificationJava("fyberStatusChange", message);
	}
	
	@Override
	public void onAdClosed(AdInfo adInfo) {
		Log.i(TAG, "onRewardedVideoAdClosed");
		// The close and reward messages use the lowercase key "placementid", while open and
		// show-failure use "placementId".
		String message = String.format("{\"status\": 1, \"placementid\": \"%s\"}", "unknown");
		if (rewardedPlacement != null) {
			message = String.format("{\"status\": 1, \"placementid\": \"%s\"}", rewardedPlacement.getPlacementId());
			// Cleared so that a later callback that no showVideo preceded reports "unknown"
			// instead of this placement.
			rewardedPlacement = null;
		}
		PlatformActivity.postNotificationJava("fyberStatusChange", message);
	}

	@Override
	public void onAdClicked(Placement placement, AdInfo adInfo) {
		Log.i(TAG, "onAdClicked");
	}

	// Called when the placement has been completed and the user is to be rewarded
	@Override
	public void onAdRewarded(Placement placement, AdInfo adInfo) {
		Log.i(TAG, "onAdRewarded");
		// The placement from the callback replaces the one stored by showVideo and is cleared once
		// reported.
		rewardedPlacement = placement;
		String message = String.format("{\"status\": 2, \"placementid\": \"%s\"}", "unknown");
		if (rewardedPlacement != null) {
			message = String.format("{\"status\": 2, \"placementid\": \"%s\"}", rewardedPlacement.getPlacementId());
			rewardedPlacement = null;
		}
		PlatformActivity.postNotificationJava("fyberStatusChange", message);
	}

	// Called when the ad fails to show
	@Override
	public void onAdShowFailed(IronSourceError ironSourceError, AdInfo adInfo) {
		Log.i(TAG, "onAdShowFailed");
		String message = String.format("{\"status\": 3, \"placementId\": \"%s\"}", "unknown");
		// The placement is kept here, so a close that follows still reports its id.
		if (rewardedPlacement != null) {
			message = String.format("{\"status\": 3, \"placementId\": \"%s\"}", rewardedPlacement.getPlacementId());
		}
		PlatformActivity.postNotificationJava("fyberStatusChange", message);
	}

	// Called when the ad becomes available
	@Override
	public void onAdAvailable(AdInfo adInfo) {
		Log.i(TAG, "onAdAvailable");
		rewardedVideoIsAvailable = true;
	}

	// Called when the ad becomes unavailable
	@Override
	public void onAdUnavailable() {
		rewardedVideoIsAvailable = false;
	}
    
    /**
     * The placement name is ignored; the answer is the cached flag, without querying the SDK.
     */
    public boolean areOffersAvailable(String placementName) {
    	Log.i(TAG, "areOffersAvailable");
    	return rewardedVideoIsAvailable;
    }
    
    public boolean isRewardedVideoAvailable() {
    	Log.i(TAG, "isRewardedVideoAvailable");
    	if (rewardedVideoIsAvailable) {
    		Log.i(TAG, "Yeet, let's see some ads");
    		return true;
    	} else {
    		// Example: the flag is false and the SDK reports true, so true is cached and returned,
    		// and later calls return true without querying until onAdUnavailable clears it.
    		rewardedVideoIsAvailable = IronSource.isRewardedVideoAvailable();
    		return rewardedVideoIsAvailable;
    	}
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    }

	@Override
	public void onDestroy() {
	}

	@Override
	public void onPause() {
		IronSource.onPause(PluginLifeCycleListeners.getActivity());
	}

	@Override
	public void onResume() {
		IronSource.onResume(PluginLifeCycleListeners.getActivity());
	}

	@Override
	public void onRestart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onStart() {
	}

	public String getSDKVersion() {
		return "8.0.0";
	}

	public String getPluginVersion() {
		return "0.2";
	}

	public void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}

    @Override
    public boolean onBackPressed() {
    	return false;
    }

	@Override
	public void onImpressionSuccess(ImpressionData impressionData) {

		// Uses the context stored by setPluginContext.
		FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
		if(impressionData != null) {
			Bundle impressionParams = new Bundle();
			impressionParams.putString(FirebaseAnalytics.Param.AD_PLATFORM , "ironSource");
			impressionParams.putString(FirebaseAnalytics.Param.AD_SOURCE ,impressionData.getAdNetwork());
			impressionParams.putString(FirebaseAnalytics.Param.AD_FORMAT, impressionData.getAdUnit());
			impressionParams.putString(FirebaseAnalytics.Param.AD_UNIT_NAME, impressionData.getInstanceName());
			// The currency is fixed to USD, and the impression's revenue goes to both Firebase and
			// Singular as one value.
			impressionParams.putString(FirebaseAnalytics.Param.CURRENCY, "USD");
			impressionParams.putDouble(FirebaseAnalytics.Param.VALUE, impressionData.getRevenue());
			firebaseAnalytics.logEvent(FirebaseAnalytics.Event.AD_IMPRESSION, impressionParams);
			Singular.adRevenue(new SingularAdData("IronSource", "USD", impressionData.getRevenue()));
		}
	}

	@Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
