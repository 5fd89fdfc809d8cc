package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.achievement.Achievement;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;
import com.google.example.games.basegameutils.GameHelper;
import com.galritra.PlatformActivity;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Plugin that wraps a GameHelper and the GoogleApiClient it manages.
 * Lifecycle callbacks are forwarded to the GameHelper.
 */
public class GooglePlayWrapper implements InterfaceLifeCycle, com.google.example.games.basegameutils.GameHelper.GameHelperListener
{
	// special constants fields
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_PLUS = 2;
	public static final int CLIENT_ALL = 11;
	
	/**
	 * These refs are passed to PluginWrapper.onResult as they are, so results go to a null target
	 * until the matching setter has run.
	 */
	private static UserGooglePlay userGooglePlayRef = null;
	private static SocialGooglePlay socialGooglePlayRef = null;
	private static ShareGooglePlay shareGooglePlayRef = null;
	
	protected GameHelper mHelper;
	private boolean debug = false;
	
	private static GooglePlayWrapper mAdapter = null;
	
	// Request code we pass to startActivityForResult().
	protected final static int REQUEST_ACHIEVEMENTS = 10001;
    
    // Log tag.
    protected static final String TAG = "GooglePlayWrapper";
    
    /** Whether to log debugging information */
    protected boolean mDebugLog = false;
    
    /*
     * API to configure which clients/scopes to request, these should
     * be configured using the developer information
     */
    protected int mRequestedClients = CLIENT_GAMES;
	
	private static boolean isLoggedIn = false;
	
	private static boolean isInited = false;
	
	/**
	 * Stays null until the first achievement load completes; findAchievement treats null as an
	 * empty list. Each load that succeeds replaces the list with a new one.
	 */
	private volatile List<AchievementDetail> achievements = null;

	protected GooglePlayWrapper() { }
	
	/**
	 * Lazily created shared instance; the constructor is protected, so callers go through here.
	 */
	public static GooglePlayWrapper getInstance() {
		if (mAdapter == null) {
			mAdapter = new GooglePlayWrapper();
		}
		return mAdapter;
	}
	
    /**
     * Set the requested clients. The preferred way to set this in in the dev info
     * via configDeveloperInfo(), but this function will work for 
     * some cases.
     */
    protected void setRequestedClients(int requestedClients) {
        mRequestedClients = requestedClients;
    }
    
	/**
	 * Registers for every lifecycle callback, including onCreate and onSaveInstanceState, so the
	 * GameHelper can follow the activity.
	 */
	public void setPluginContext(Context pContext) {
        PluginLifeCycleListeners.registerPlugin(this);
        PluginLifeCycleListeners.addOnDestroyListener(this);
        PluginLifeCycleListeners.addOnStartListener(this);
        PluginLifeCycleListeners.addOnStopListener(this);
        PluginLifeCycleListeners.addOnPauseListener(this);
        PluginLifeCycleListeners.addOnResumeListener(this);
        PluginLifeCycleListeners.addOnRestartListener(this);
        PluginLifeCycleListeners.addOnActivityResultListener(this);
        
        PluginLifeCycleListeners.addOnCreateListener(this);
        PluginLifeCycleListeners.addOnSaveInstanceStateListener(this);
	}
	
    @Override
	public void onCreate(Bundle sis) {
    	// The GameHelper is built on the main thread, so mHelper stays null until the runnable
    	// runs. Any method that dereferences mHelper must not run before then. mRequestedClients
    	// is read when the runnable runs, so a value set by configDeveloperInfo beforehand is
    	// used. Debug logging is enabled before setup so the flag also covers setup.
    	if (mHelper == null) {
			final GameHelper.GameHelperListener listenerRef = this;
			PluginWrapper.runOnMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	mHelper = new GameHelper(PluginLifeCycleListeners.getActivity(), mRequestedClients);
	        		mHelper.enableDebugLog(mDebugLog);
	        		// Create the Google Api Client with the requested clients
	        		mHelper.setup(listenerRef);
	            }
	        } );
    	}
    }
    
    @Override
	public boolean onActivityResult(final int requestCode, final int responseCode, final Intent intent) {
    	// A response code of 10001, the same value as REQUEST_ACHIEVEMENTS, is treated as a
    	// sign-out. The game is notified, the local flag is cleared and a SecurityException from
    	// signOut is only logged.
    	if (responseCode == REQUEST_ACHIEVEMENTS) {
    		PlatformActivity.postNotificationJava("social2NotifyLogout", "");
 			
 			isLoggedIn = false;
 			try {
    			mHelper.signOut();
    		} catch (java.lang.SecurityException ex) {
    			Log.i("GooglePlayWrapper", ex.getMessage());
    		}
 		}
		
		// Every result, including the sign-out case above, is still forwarded to the GameHelper.
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	mHelper.onActivityResult(requestCode, responseCode, intent);
        	}
        } );
		
		return false;
    }

    @Override
	public void onStart() {
    	// Like every other mHelper call here except the plain getters, this is posted to the main
    	// thread.
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	mHelper.onStart(PluginLifeCycleListeners.getActivity());
        	}
        } );
    }

    @Override
    public void onStop() {
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	mHelper.onStop();
        	}
        } );
    }

	@Override
	public void onPause() {
		
	}

	@Override
	public void onResume() {
		
	}

	@Override
	public void onDestroy() {
	}

    public void onSaveInstanceState(Bundle outState) { }

	@Override
	public void onRestart() {
		
	}
	
	@Override
	public boolean onBackPressed() {
		return false;
	}
    
    ////////////////////// GameHelper methods ///////////////////////////
    
    // Convenience methods that expose the GameHelper methods.
    
    /** Returns the GoogleApiClient object. */
    protected GoogleApiClient getApiClient() {
        // The getters run on the caller's thread and assume onCreate has already created mHelper.
        return mHelper.getApiClient();
    }

    /** Returns whether or not the client is connected. */
    protected boolean isSignedIn() {
        return mHelper.isSignedIn();
    }

    /** Call when the client "sign in" button is clicked. */
    protected void beginUserInitiatedSignIn() {
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	mHelper.beginUserInitiatedSignIn();
        	}
        } );
    }

    /** 
     * Call when the client "sign out" button is clicked. This only
     * makes sense for signing out of all clients.
     */
    protected void signOut() {
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
             mHelper.signOut();
        	}
        } );
    }

    /**
     * Shows a simple alert dialog.
     * @param message The message to display.
     */
    protected void showAlert(String message) {
    	final String msg = message;
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.makeSimpleDialog(msg).show();
        	}
        } );
    }
    
    /**
     * Shows a simple alert dialog with a title.
     * @param title The title of the dialog
     * @param message The message to display.
     */
    protected void showAlert(String title, String message) {
    	final String msg = message;
    	final String tit = title;
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                mHelper.makeSimpleDialog(tit, msg).show();
        	}
        } );
    }
    
    /**
     * Sets debug flag, enabling or disabling debug logs.
     */
    protected void enableDebugLog(boolean enabled) {
    	// The flag is stored so that a GameHelper created later in onCreate picks it up; an
    	// existing helper is updated on the main thread.
    	mDebugLog = enabled;
        if (mHelper != null) {
        	final boolean arg = enabled;
        	PluginWrapper.runOnMainThread(new Runnable() {
	            @Override
	            public void run() {
	                mHelper.enableDebugLog(arg);
	        	}
	        } );
        }
    }
    
    /**
     * Reconnects the API client.
     */
    protected void reconnectClient() {
    	PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            	mHelper.reconnectClient();
        	}
        } );
    }

    /**
     * Returns true if a sign-in error happened.
     */
    protected boolean hasSignInError() {
        return mHelper.hasSignInError();
    }

    /**
     * Returns the error that happened during sign-in. You can use this to decide what
     * dialog to show, etc.
     */
    protected GameHelper.SignInFailureReason getSignInError() {
        return mHelper.getSignInError();
    }
    
	/**
	 * Handles callbacks from the GameHelper class when sign-in fails
	 */
	@Override
	public void onSignInFailed() {
		// Result codes in this plugin are 0 for success and 1 for failure.
		PluginWrapper.onResult(userGooglePlayRef, 1, "login", "Login failed", "");
	}

	/**
	 * Handles callbacks from the GameHelper class when sign-in succeeds
	 */
	@Override
	public void onSignInSucceeded() {
		// Achievements start loading before login success is reported, so the cache can fill
		// before the game asks for unlocks.
		loadAchievements();
		PluginWrapper.onResult(userGooglePlayRef, 0, "login", "Login succeeded", "");
	}

    ////////////////////// UserInterface methods ///////////////////////////
	
	public void setUserRef(UserGooglePlay userRef) {
		userGooglePlayRef = userRef;
	}
	
	public void setSocialRef(SocialGooglePlay socialRef) {
		socialGooglePlayRef = socialRef;
	}
	
	public void setShareRef(ShareGooglePlay shareRef) {
		shareGooglePlayRef = shareRef;
	}
	
	// make sure client doesn't overwrite dev info
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		// Only the first call takes effect; later configuration is ignored. A missing or
		// non-integer requestedClients leaves the default CLIENT_GAMES. A null cpInfo still
		// creates the helper.
		if (isInited)
			return;
		if(cpInfo != null) {
			if (cpInfo.containsKey("requestedClients")) {
				try {
					setRequestedClients(Integer.parseInt(cpInfo.get("requestedClients")));
				} catch (NumberFormatException e) {
					Log.e(TAG, "requestedClients should be an integer, ignoring");
				}
			}
		}
		
		// The helper is created asynchronously, so isInited is set before mHelper exists.
		onCreate(PluginLifeCycleListeners.getSavedInstanceState());
		isInited = true;
	}

	public void login(Hashtable<String, String> cpInfo) {
		Log.i(TAG, "login");
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
     			mHelper.beginUserInitiatedSignIn();
        	}
        } );
	}
	
	public void logout() {
		isLoggedIn = false;
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
     			mHelper.signOut();
        	}
        } );
	}
	
	/**
	 * Works only while connected; otherwise a failure result with an empty payload is sent.
	 */
	public void getProfile() {
		GoogleApiClient mGoogleApiClient = getApiClient();
		if (mGoogleApiClient.isConnected()) {
			String id, name, string_json;
			id = Games.Players.getCurrentPlayerId(mGoogleApiClient);
			name = Games.Players.getCurrentPlayer(mGoogleApiClient).getDisplayName();
			string_json = "{" + "\"id\":" + JSONObject.quote(id) + ", \"name\":" + JSONObject.quote(name) + "}";
			PluginWrapper.onResult(userGooglePlayRef, 0, "profile", "getProfile success", string_json);
		} else {
			PluginWrapper.onResult(userGooglePlayRef, 1, "profile", "getProfile failed", "");
		}
		
	}
	
	public boolean isLogined() {
		return isSignedIn();
	}
	
	/**
	 * Always null; this plugin exposes no session ID.
	 */
	public String getSessionID() {
		return null;
	}

    ////////////////////// SocialInterface methods ///////////////////////////	
	
	public void loadAchievements() {
		PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
        
				// Passing true forces a reload from the server rather than using cached data.
				PendingResult<Achievements.LoadAchievementsResult> pr = Games.Achievements.load(mHelper.getApiClient(), true);
				pr.setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
	
					@Override
					public void onResult(Achievements.LoadAchievementsResult result) {
						boolean loaded = result.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK;
						AchievementBuffer achievements = result.getAchievements();
						List<AchievementDetail> details = new ArrayList<GooglePlayWrapper.AchievementDetail>();
						Iterator<Achievement> it = achievements.iterator();
						while (it.hasNext()) {
							Achievement ach = it.next();
							Log.i(TAG, "State:" + ach.getName());
							AchievementDetail achDetail = new AchievementDetail();
							achDetail.achivementID = ach.getAchievementId();
							if (ach.getState() == Achievement.STATE_UNLOCKED) {
								achDetail.unlocked = true;
							} else {
								achDetail.unlocked = false;
								
							}
							details.add(achDetail);
							System.out.println(achDetail);
						}
						// The AchievementBuffer holds data that must be released by closing it
						// after iteration.
						achievements.close();
						// A failed load keeps the achievements of the last load.
						if (loaded)
							GooglePlayWrapper.this.achievements = details;
						if (socialGooglePlayRef != null) {
							PluginWrapper.onResult(socialGooglePlayRef, loaded ? 0 : 1, "achievements",
									loaded ? "Achievements loaded" : "Achievements load failed", "");
						} else {
							Log.i(TAG, "socialGooglePlay not initialized, so no 'cheevo callback");
						}
					}
					
				});
        	}
		} );
	}
	
	/**
	 * Linear search by exact ID; returns null when nothing is loaded or the ID is absent.
	 */
	private AchievementDetail findAchievement(String achivementID) {
		if (achievements != null) {
			for (AchievementDetail detail : achievements) {
				if (detail.achivementID.equals(achivementID)) {
					return detail;
				}
			}
		}
		return null;
	}

	public void submitScore(String leaderBoardID, long score) {
		// Always reports failure (code 1).
		PluginWrapper.onResult(socialGooglePlayRef, 1, "score", "Submit score not implemented", "");
	}

	public void showLeaderboard(String leaderboardID) {
		PluginWrapper.onResult(socialGooglePlayRef, 1, "leaderboard", "Show leaderboard not implemented", "");
	}
	
	public void submitAchievement(Hashtable<String, String> achInfo) {
		// A missing identifier key yields a failure result and no request.
		if (!achInfo.containsKey("identifier")) {
			PluginWrapper.onResult(socialGooglePlayRef, 1, "achievements", "Identifier not specified", "");
			return;
		}
		final String achID = achInfo.get("identifier");
		AchievementDetail achDetail = findAchievement(achID);
		// IDs that are unknown or already unlocked locally return without any result callback. The
		// local flag is set before the request, so repeated submissions of one ID are not resent;
		// a failed unlock clears it again.
		if (achDetail != null && !achDetail.unlocked) {
			achDetail.unlocked = true;
			
			PluginWrapper.runOnMainThread(new Runnable() {
	            @Override
	            public void run() {
	            	if (mHelper.getApiClient().isConnected()) {
		                ResultCallback resCb = new ResultCallback<Achievements.UpdateAchievementResult>() {
		
		                	@Override
		                	public void onResult(Achievements.UpdateAchievementResult updateResult) {
		                		String message;
		                		int result = 0;
		                		// Both a fresh unlock and a plain OK status count as success (0);
		                		// any other status is failure.
		                		if (updateResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED) {
		                			message = "Achievement unlocked";
		                		} else if (updateResult.getStatus().getStatusCode() == GamesStatusCodes.STATUS_OK) {
		                			message = "Achievement operation success";
		                		} else {
		                			result = 1;
		                			message = "Achievement operation failed";
		                			achDetail.unlocked = false;
		                		}
		                		PluginWrapper.onResult(socialGooglePlayRef, result, "achievements", message, "");
		                	}
		                };
		                
		                Games.Achievements.unlockImmediate(mHelper.getApiClient(), achID).setResultCallback(resCb);
	            	} else {
	            		achDetail.unlocked = false;
	            		PluginWrapper.onResult(socialGooglePlayRef, 1, "achievements", "Achievement operation failed", "");
	            	}
	        	}
	        } );
			
		}
	}
	
	public void setDebugMode(boolean debugMode) {
		debug = debugMode;
	}
	
	public void showAchievements() {
		if (isSignedIn()) {
			PluginWrapper.runOnMainThread(new Runnable() {
	            @Override
	            public void run() {
	                Intent achIntent = Games.Achievements.getAchievementsIntent(mHelper.getApiClient());
	                // Launched with REQUEST_ACHIEVEMENTS as the request code.
	                PluginLifeCycleListeners.getActivity().startActivityForResult(achIntent, REQUEST_ACHIEVEMENTS);
	        	}
	        } );
		} else {
			Log.i(TAG, "Not logged in, can't show achievements");
		}
	}

	public void resetAchievements() {
		// Always reports failure; there is no reset operation.
		PluginWrapper.onResult(socialGooglePlayRef, 1, "achievements", "I'm pretty sure you can't reset cheevo's on google play", "");
	}
	
    ////////////////////// Other methods ///////////////////////////

	public String getSDKVersion() {
		return "4.3.23 (1069729-030)";
	}

	public String getPluginVersion() {
		return "1.0.0";
	}
	
	////////////////////// Inner classes ///////////////////////////
	private class AchievementDetail {
		protected String achivementID;
		protected boolean unlocked;
		
		@Override
		public String toString() {
			return "{" + achivementID + ", " + Boolean.valueOf(unlocked).toString() + "}";
		}
	}
}
