/*
 * Bridges the Chartboost SDK into the plugin system as a single shared instance: getSharedWrapper
 * makes it, setPluginContext registers it once for the activity lifecycle, and setAnalyticsRef
 * stores the AdsChartboost plugin that delegate events report to. configDeveloperInfo reads the
 * app id and signature on its first call only and then starts the SDK through onCreate, so it has
 * to come before cacheAds or showAds. Those two run on the main thread and use the "position"
 * entry as the ad location. Lifecycle callbacks are posted to the main thread and passed to the
 * SDK with the current activity.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;

import java.util.Hashtable;

public class ChartboostWrapper implements InterfaceLifeCycle {

    protected static final String TAG = "ChartboostWrapper";
    /**
     * Created on the first getSharedWrapper call and kept for the life of the process.
     */
    private static ChartboostWrapper mAdapter = null;
    /**
     * Static, so it holds whichever AdsChartboost was last passed to setAnalyticsRef; every
     * onResult in the delegate reports against it.
     */
    private static AdsChartboost aRef = null;

    private Context context;
    private boolean debug = false;
    /**
     * Static guard for configDeveloperInfo: once set it is never cleared, so later calls are
     * ignored even when they carry a different id or signature.
     */
    private static boolean isInited = false;

    /**
     * Left null when the config lacks the matching key; onCreate passes them on to startWithAppId
     * as they are.
     */
    public String appId;
    public String appSignature;

    /**
     * Every should* callback returns true, so no request or display is vetoed here. Only the
     * interstitial cache, load-failure, dismiss and display events produce onResult calls.
     * More-apps and rewarded-video events are only logged. Results are reported against aRef, the
     * AdsChartboost plugin that the game created.
     */
    private ChartboostDelegate delegate = new ChartboostDelegate() {

    	@Override
		public boolean shouldRequestInterstitial( String location ) {
			Log.i(TAG, "SHOULD REQUEST INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayInterstitial( String location ) {
			Log.i(TAG, "SHOULD DISPLAY INTERSTITIAL '" + (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didCacheInterstitial( String location ) {
			Log.i(TAG, "DID CACHE INTERSTITIAL '" + (location != null ? location : "null"));
			// Reports code 0 under "cacheAds" and passes the location, or the text "null" when the
			// SDK gives none.
			PluginWrapper.onResult(aRef, 0, "cacheAds", "Ad cached", (location != null ? location : "null"));
		}

		@Override
		public void didFailToLoadInterstitial( String location, CBError.CBImpressionError error ) {
			// The null location is replaced before the info text is built, so the log line and the
			// onResult payload carry the same text.
			location = (location != null ? location : "null");
			String info = "DID FAIL TO LOAD INTERSTITIAL '" + location + " Error: " + error.name();
			Log.i(TAG, info);
			PluginWrapper.onResult(aRef, 1, "showAds", "Already logged in", info);
		}

		@Override
		public void didDismissInterstitial( String location ) {
			location = (location != null ? location : "null");
			String info = "DID DISMISS INTERSTITIAL: " + location;
			Log.i(TAG, info);
			// Code 2 under "showAds" marks the dismissal; the close and click callbacks below only
			// log.
			PluginWrapper.onResult(aRef, 2, "showAds", "Ads view dismissed!", info);
		}

		@Override
		public void didCloseInterstitial( String location ) {
			Log.i(TAG, "DID CLOSE INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public void didClickInterstitial( String location ) {
			Log.i(TAG, "DID CLICK INTERSTITIAL: " + (location != null ? location : "null"));
		}

		@Override
		public void didDisplayInterstitial( String location ) {
			location = (location != null ? location : "null");
			String info = "DID DISPLAY INTERSTITIAL: " + location;
			Log.i(TAG, info);
			// Same code 0 as caching, but under "showAds", so the game tells display from cache by
			// the method name.
			PluginWrapper.onResult(aRef, 0, "showAds", "Ads view shown!", info);
		}

		@Override
		public boolean shouldRequestMoreApps( String location ) {
			Log.i(TAG, "SHOULD REQUEST MORE APPS: " + (location != null ? location : "null"));
			return true;
		}

		@Override
		public boolean shouldDisplayMoreApps( String location ) {
			Log.i(TAG, "SHOULD DISPLAY MORE APPS: " + (location != null ? location : "null"));
			return true;
		}

		@Override
		public void didFailToLoadMoreApps( String location, CBError.CBImpressionError error ) {
			Log.i(TAG, "DID FAIL TO LOAD MOREAPPS " + (location != null ? location : "null") + " Error: " + error.name());
		}


		@Override
		public void didCacheMoreApps( String location ) {
			Log.i(TAG, "DID CACHE MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didDismissMoreApps( String location ) {
			Log.i(TAG, "DID DISMISS MORE APPS " + (location != null ? location : "null"));
		}

		@Override
		public void didCloseMoreApps( String location ) {
			Log.i(TAG, "DID CLOSE MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didClickMoreApps( String location ) {
			Log.i(TAG, "DID CLICK MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didDisplayMoreApps( String location ) {
			Log.i(TAG, "DID DISPLAY MORE APPS: " + (location != null ? location : "null"));
		}

		@Override
		public void didFailToRecordClick( String location, CBError.CBClickError error ) {
			Log.i(TAG, "DID FAILED TO RECORD CLICK "  + (location != null ? location : "null") + ", error: " + error.name());
		}

		@Override
	    public boolean shouldDisplayRewardedVideo( String location ) {
	        Log.i(TAG, String.format("SHOULD DISPLAY REWARDED VIDEO: '%s'", (location != null ? location : "null")));

	        return true;
	    }

	    @Override
	    public void didCacheRewardedVideo( String location ) {
	    	Log.i(TAG, String.format("DID CACHE REWARDED VIDEO: '%s'", (location != null ? location : "null")));	    	
	    }
	    @Override
	    public void didFailToLoadRewardedVideo( String location, CBError.CBImpressionError error ) {
	    	Log.i(TAG, String.format("DID FAIL TO LOAD REWARDED VIDEO: '%s', Error:  %s", (location != null ? location : "null"), error.name()));

	    }
	    @Override
	    public void didDismissRewardedVideo( String location ) {
	        Log.i(TAG, String.format("DID DISMISS REWARDED VIDEO '%s'", (location != null ? location : "null")));
	    }
	    @Override
	    public void didCloseRewardedVideo( String location ) {
	        Log.i(TAG, String.format("DID CLOSE REWARDED VIDEO '%s'", (location != null ? location : "null")));
	    }
	    @Override
	    public void didClickRewardedVideo( String location ) {
	        Log.i(TAG, String.format("DID CLICK REWARDED VIDEO '%s'",  (location != null ? location : "null")));
	    }
	    @Override
	    public void didCompleteRewardedVideo( String location, int reward ) {
	        Log.i(TAG, String.format("DID COMPLETE REWARDED VIDEO '%s' FOR REWARD %d",  (location != null ? location : "null"), reward));
	    }
	    @Override
	    public void didDisplayRewardedVideo( String location ) {
	        // This line and the one below format location without a guard; String.format prints a
	        // null argument as "null".
	        Log.i(TAG, String.format("DID DISPLAY REWARDED VIDEO '%s' FOR REWARD", location));
	    }

		@Override
		public void willDisplayVideo( String location ) {
			Log.i(TAG, String.format("WILL DISPLAY VIDEO '%s", location));
		}
    };

    /**
     * Protected, so callers get the instance through getSharedWrapper.
     */
    protected ChartboostWrapper(){
    }

    public void setPluginContext(Context context) {
        // Only the first context is kept, and the listeners are added only on that first call, so
        // later calls cannot register this wrapper twice.
        if ( this.context == null ) {
            this.context = context;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
            PluginLifeCycleListeners.addOnDestroyListener(this);
            PluginLifeCycleListeners.addOnStartListener(this);
            PluginLifeCycleListeners.addOnStopListener(this);
            PluginLifeCycleListeners.addOnPauseListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
        }
    }

    public void setAnalyticsRef(AdsChartboost adRef) {
        ChartboostWrapper.aRef = adRef;
    }

    public static ChartboostWrapper getSharedWrapper() {
        if ( mAdapter == null ) {
            mAdapter = new ChartboostWrapper();
        }
        return mAdapter;
    }

    /**
     * devInfo must not be null. A missing key leaves the field as it was, null on a first call.
     */
    public void configDeveloperInfo( Hashtable<String, String> devInfo ) {
        if ( !isInited ) {
            isInited = true;

            if (devInfo.get("ChartboostID") != null) {
                appId = devInfo.get("ChartboostID");
            }
            if (devInfo.get("ChartboostSignature") != null) {
                appSignature = devInfo.get("ChartboostSignature");
            }
            // The plugin is made after the activity's onCreate: the SDK starts here.
            onCreate(PluginLifeCycleListeners.getSavedInstanceState());
        }
    }

    /**
     * adsInfo is read later, inside the Runnable on the main thread, so the caller must not change
     * it before the task runs. Example: {"position": "level_end"} caches "level_end", and an empty
     * table caches "Default".
     */
    public void cacheAds( final Hashtable<String, String> adsInfo ) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String location = adsInfo.get("position");
                if ( location == null ) {
                    location = "Default";
                }
                Chartboost.cacheInterstitial(location);
            }
        });
    }

    /**
     * Same location rule as cacheAds. If nothing is cached for that location, the outcome comes
     * back through the delegate, not as a return value.
     */
    public void showAds( final Hashtable<String, String> adsInfo ) {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                String location = adsInfo.get("position");
                if ( location == null ) {
                    location = "Default";
                }
                Chartboost.showInterstitial(location);
            }
        });
    }

    //Lifecycle management

    @Override
    public void onCreate( Bundle bundle ) {
        // Runs on the calling thread, unlike the other lifecycle methods. The SDK is started with
        // the stored id and signature, then the delegate is set, then onCreate is forwarded.
        Chartboost.startWithAppId(PluginLifeCycleListeners.getActivity(), appId, appSignature);
        Chartboost.setDelegate(delegate);
        Chartboost.onCreate(PluginLifeCycleListeners.getActivity());

        // Queues the SDK's onStart on the main thread right after start-up.
        onStart();
    }

    @Override
    public void onStart() {
        // Each lifecycle forward is posted to the main thread and reads the activity when it runs,
        // not when it is queued.
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onStart(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public void onStop() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onStop(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public void onPause() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onPause(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public void onResume() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onResume(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Chartboost.onDestroy(PluginLifeCycleListeners.getActivity());
            }
        });
    }

    @Override
    public boolean onActivityResult( int requestCode, int resultCode, Intent data ) {
        // Always false; activity results are not passed to the SDK.
        return false;
    }

    @Override
    public boolean onBackPressed() {
        // Passes on the SDK's answer, which lets it claim the back press.
        return Chartboost.onBackPressed();
    }

    @Override
    public void onSaveInstanceState( Bundle outState ) {
    }

    /**
     * Fixed strings, not read from the SDK at run time.
     */
    public String getSDKVersion() {
        return "5.1.3";
    }

    public String getPluginVersion() {
        return "0.2.0";
    }

    public void setDebugMode( boolean isDebugMode ) {
        this.debug = isDebugMode;
    }
}
