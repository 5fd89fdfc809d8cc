/*
 * Displays a full-screen HTML ad in a WebView, with a layer above it for native video, and
 * connects the ad page's script to native features. onStart binds the ad service, and the first
 * connection builds the layout and loads the HTML from the AdController named by the intent's
 * "adunit" extra. The page calls into native code by navigating to custom-scheme URLs, which
 * AdWebViewClient intercepts. Native code answers by evaluating named JavaScript functions through
 * JsBridge, each call on its own short-lived thread. Playback position and completion are kept in
 * volatile fields so they survive pause, focus changes and recreation through the saved instance
 * state bundle.
 */
package com.pelmevex.android.service;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Process;
import android.os.Vibrator;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Attendees;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.moat.analytics.mobile.MoatAdEvent;
import com.moat.analytics.mobile.MoatAdEventType;
import com.moat.analytics.mobile.MoatFactory;
import com.moat.analytics.mobile.NativeVideoTracker;
import com.moat.analytics.mobile.WebAdTracker;
import com.pelmevex.android.ActivityAdTracker;
import com.pelmevex.android.analytics.AnalyticsTracker;
import com.pelmevex.android.controller.AdController;
import com.pelmevex.android.controller.AdSourceLoader;
import com.pelmevex.android.service.util.AdCloseTracker;
import com.pelmevex.android.service.util.AdSessionHelper;
import com.pelmevex.android.service.util.Logger;
import com.pelmevex.android.service.bridge.JsBridge;
import com.pelmevex.android.service.player.PelmeVexVideoView;
import com.pelmevex.android.service.player.PlaybackListener;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("SetJavaScriptEnabled") public class AdViewActivity extends Activity implements AdServiceCallback {
	/**
	 * Set only by the allow-back URL. Until then onBackPressed ignores the back key entirely,
	 * because it never calls the superclass.
	 */
	private boolean backAllowed = false;

    /**
     * Routes every navigation the page attempts, so recognised custom-scheme URLs run native
     * actions. The checks run in this order: calendar, command, orientation, close, then the
     * remaining actions.
     */
    private class AdWebViewClient extends WebViewClient {
		/**
		 * Returns true, which cancels the load in the WebView, for every URL, including ones no
		 * handler recognises. Only the close URL returns false, and by then finish has already
		 * been called.
		 */
		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url )
		{

			boolean retVal = true;


			if (typeCheckAndAddEvent(url)) {

			} else if (typeCheckAndCommand(url)) {

			} else if (typeCheckAndDoOrientation(url,view)) {

			} else if (url.equals("mbrix://close")) {
				// Close sequence: stop the controller and any video, tell the page playback
				// finished, report the close with the ad's campaign, unit, type and tracking info,
				// then finish. adClosed is set first so the playback-finished thread also hides
				// the video view.
				Logger.debug("AdViewCloseEvent");
				adClosed = true;
				adController.close();
				if (videoView != null) {
					videoView.stopPlayback();
				}
				notifyPlaybackFinishedAsync();
				AdCloseTracker adCloseTracker = new AdCloseTracker(AdViewActivity.this);
				adCloseTracker.setAdInfo(adController.getCampaignId(), adController.getAdUnitId(),  adController.getAdType(), adController.getTrackingInfo());
				adCloseTracker.send();
				Logger.debug( "finish: closed properly" );
				// Marks the close as deliberate so onPause passes true to ActivityAdTracker.
				closedProperly = true;
				finish();
				retVal = false;
			}else if (typeCheckAndDoAction(url, view))
			{

			}


			return retVal;

		}



		private boolean typeCheckAndAddEvent( String url ) {
			if (url.startsWith( "mbrix://calendar_" ))
			{
				addCalendarEvent(Long.valueOf(url.split( "_" )[1]), Long.valueOf(url.split( "_" )[2]), url.split( "_" )[3], url.split( "_" )[4],
						url.split( "_" )[5]);
				return true;
			}
			return false;
		}

		private boolean typeCheckAndDoAction(String url, WebView view) {

            // Opens the camera; the outcome reaches the page later through onActivityResult.
            if (url.equals("mbrix://camera")) {
                capturePhoto();
                return true;
            } else if (url.startsWith("mbrix://vibrate_")) {
                String[] parts = url.split("_");
                vibrate(Long.valueOf(parts[1]));
                return true;
            } else if (url.startsWith("mbrix://videotop")) {
                Logger.debug("VideoStop");
                // Puts the video layer above the WebView and clears its background so the page
                // shows through around the video.
                if (videoOverlay != null) {
                    videoOverlay.bringToFront();
                    if (videoOverlay != null) {
                        videoOverlay.setBackgroundColor(Color.TRANSPARENT);
                    }
                    // Before KitKat, bringToFront alone does not redraw the parent, so the layout
                    // is requested and invalidated by hand.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        rootLayout.requestLayout();
                        rootLayout.invalidate();
                    }
                }
                return true;
            } else if (url.startsWith("mbrix://webviewtop")) {
                // Reverses the branch above: the WebView goes on top, and the overlay turns black
                // so the transparent page is drawn over black.
                if (view != null) {
                    view.bringToFront();
                    if (videoOverlay != null) {
                        videoOverlay.setBackgroundColor(Color.BLACK);
                    }
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        rootLayout.requestLayout();
                        rootLayout.invalidate();
                    }
                }
                return true;
            }else if (url.equals( "mbrix://allow-back" ))
			{
				backAllowed = true;
				return true;
            }
            return false;
		}

		private boolean typeCheckAndCommand(String url) {
			if (url.startsWith("mbrix://command"))
			{
				String cmd = url.replace("mbrix://command?cmd=", "");
				JsBridge.getInstance().handleCommand(cmd);
			} else
			{
				return false;
			}
			return true;
		}

		private boolean typeCheckAndDoOrientation(String url, WebView view) {
			// Landscape and portrait still follow the sensor between their two rotations, while
			// sensor allows all four.
			if (url.equals("mbrix://landscape"))
			{
				Logger.log("mbrix-url-calls", "setLandscape orientation");
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			} else if (url.equals("mbrix://portrait"))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
			} else if (url.equals("mbrix://sensor"))
			{
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
			} else
			{
				return false;
			}
			return true;
		}
	}
	/** The session's details for an ad's page: the device info, session id and app id. */
	public static Map<String, String> getMapSession() {
		// Writes the two ids into the map getDeviceInfo returns and hands that same map back.
		Map<String, String> session = PelmeVexService.getDeviceInfo();
		session.put("sessionId", PelmeVexService.getSessionId());
		session.put("appId", PelmeVexService.getAppId());
		return session;
	}

	/**
	 * True only after a close through the close URL or the back key; onPause reads it.
	 */
	private boolean closedProperly = false;
	/**
	 * Guards onBackPressed so repeated back presses run the close sequence once.
	 */
	private boolean closing = false;
	/**
	 * Like every notify...Async helper here, starts a new thread per call, so two notifications
	 * sent close together have no guaranteed order of arrival at the page.
	 */
	private void notifyWillCloseAsync() {
		new Thread( new Runnable() {

			public void run() {

				notifyWillClose();
			}
		}
		).start();
	}
	/**
	 * The only helper that catches and logs an exception from its JsBridge call.
	 */
	private void notifyPlayerDurationAsync(){
		new Thread( new Runnable() {

			public void run() {
				try{
					notifyPlayerDurationAvailable();
				}catch(Exception e){
					Logger.debugException("error : in notifyPlayerDuration",e);
				}
			}
		}
		).start();

	}
	/**
	 * After telling the page, hides the video view if the ad was closed. adClosed is read when the
	 * thread runs, not when it was started.
	 */
	private void notifyPlaybackFinishedAsync()
	{
		new Thread( new Runnable() {

			public void run() {
				notifyPlaybackFinished();
				if(adClosed){
					layoutVideoView(0,0,0,0);
				}
			}
		}
		).start();
	}

	private void notifyPlaybackStateAsync()
	{
		new Thread( new Runnable() {

			public void run() {

				notifyPlaybackStateChanged();
			}
		}
		).start();

	}

	private void notifyOrientationDidChangeAsync( final int orientation,
			final int w, final int h ) {
		new Thread( new Runnable() {

			public void run() {

				notifyOrientationDidChange( orientation, w, h );
			}
		}
		).start();

	}

	private void notifyEnterForegroundAsync() {
		new Thread( new Runnable() {

			public void run() {

				notifyEnterForeground();
			}
		}
		).start();
	}

	private void notifyEnterBackgroundAsync() {
		Logger.debug("Did Enter background");
		new Thread( new Runnable() {
			public void run() {
				notifyEnterBackground();
			}
		}
		).start();
	}

    private void notifyShouldRotateAsync(final String type)
    {
        new Thread(new Runnable() {

            @Override
            public void run() {
                notifyShouldRotateToOrientation(type);

            }
        }).start();
    }

	private void notifyOrientationWillChangeAsync() {
		new Thread( new Runnable() {

			public void run() {

				notifyOrientationWillChange();
			}
		}
		).start();
	}
	/**
	 * These are volatile because player and lifecycle callbacks write them and other threads may
	 * read them. playbackTime and playbackFinished also go into the saved instance state.
	 */
	private volatile int videoDuration;
	private volatile boolean playbackFinished;
	private volatile int playbackTime;
	/**
	 * Codes set by the playback listener: 0 stopped, 1 started, 2 paused, 4 seeking forward, 5
	 * seeking backward.
	 */
	private volatile int playbackState;

	private PelmeVexVideoView videoView;
	/**
	 * Logs any uncaught exception, then passes it to the handler that was the default before this
	 * one was installed. If there was none, it kills the process and exits with status 10.
	 */
	public class CrashHandler implements Thread.UncaughtExceptionHandler{
		private final Activity activity;
		private final Thread.UncaughtExceptionHandler previous;
		public CrashHandler(Activity a, Thread.UncaughtExceptionHandler previous) {
			activity = a;
			this.previous = previous;
		}
		public void uncaughtException(Thread t, Throwable e) {
			Logger.debugException("uncought excpetion",e);
			// The host's own handler, when it has one, reports the crash and ends the process.
			if (previous != null) {
				previous.uncaughtException(t, e);
				return;
			}
			Process.killProcess(Process.myPid());
			System.exit(10);
		}
	}
	/**
	 * Installs the crash handler only when the current default is not already one, so recreations
	 * do not wrap handlers in a chain. If the intent lacks a usable ad unit, readAdUnitFromIntent
	 * calls finish, but onCreate still runs to its end.
	 */
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
			Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this, Thread.getDefaultUncaughtExceptionHandler()));
		}
		this.pendingReset = false;
		this.ready = false;
		this.windowHasFocus = false;
		ActivityRegistry.register(AdViewActivity.this);
		WindowConfigurator.configure(AdViewActivity.this);
		Logger.debug( "onCreate" );

		readAdUnitFromIntent();

		// The keys match those written by onSaveInstanceState. A fresh start begins at position 0,
		// not finished.
		if (savedInstanceState == null) {
			playbackFinished = false;
			playbackTime = 0;

		} else {
			playbackFinished = savedInstanceState.getBoolean("playback-finished");
			playbackTime = savedInstanceState.getInt("current-playback-time");
		}
		wasCreated = false;
		// The video tracker exists only on API 14 and up, and each use of it below checks the same
		// level.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			adTrackerManager = MoatFactory.create(this);
			adTrackerVideo = adTrackerManager.createNativeVideoTracker("mediabrixinappvideo67247775842");

		}

	}

	/**
	 * After completion the saved time is 0, so a recreated activity does not resume at the end of
	 * the video.
	 */
	protected void onSaveInstanceState( Bundle outState ) {
		super.onSaveInstanceState( outState );

		outState.putBoolean("playback-finished", playbackFinished);
		if (videoView != null) {
			outState.putBoolean("is-playing", videoView.isPlaying());
		}
		if (playbackFinished) {
			outState.putInt("current-playback-time", 0);
		} else {

			Logger.debug("onPauseSaveInstance = " + playbackTime);
			outState.putInt("current-playback-time", playbackTime);

		}

	}

	private boolean pendingReset;
	private boolean ready;
	private boolean windowHasFocus;

	/**
	 * If the intent, its extras, the "adunit" key or a controller for that id is missing, the
	 * method logs the reason and finishes the activity, leaving adController null.
	 */
	private void readAdUnitFromIntent() {

		Intent intent = getIntent();
		if (intent == null) {
			Logger.debug( "finish: intent is null" );
			finish();
			return;
		}
		Bundle extras = intent.getExtras();
		if (extras == null) {
			Logger.debug( "finish: intent.getExtras is null" );
			finish();
			return;
		}
		if (!extras.containsKey( "adunit" ))
		{
			Logger.debug( "finish: intent.getExtras.containsKey(AD_UNIT) is null" );
			finish();
			return;
		}
		adController = PelmeVexService.getAdController( extras.getString( "adunit" ));
		if (adController == null) {
			Logger.debug( "finish: adController is null" );
			finish();
			return;
		}

	}

	private ViewGroup.LayoutParams createFullScreenLayoutParams() {
		return new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT );
	}

	private FrameLayout rootLayout;
	private RelativeLayout videoOverlay;
	private WebView webView;
	private boolean wasCreated = false;

	/**
	 * Stacks two full-screen children in a FrameLayout: the WebView first, so it is drawn
	 * underneath, and the video overlay on top. Both the root and the WebView are transparent.
	 * Remote WebView debugging is turned on only for a debuggable app on KitKat or later.
	 */
	@SuppressLint("NewApi")
	private void buildLayout() {

		rootLayout = new FrameLayout(getApplicationContext());
		rootLayout.setLayoutParams(createFullScreenLayoutParams());
		webView = new WebView(this);
		if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			WebView.setWebContentsDebuggingEnabled(true);
		}
		webView.setLayoutParams(createFullScreenLayoutParams());
		rootLayout.addView(webView);
		videoOverlay = new RelativeLayout(getApplicationContext());
		videoOverlay.setLayoutParams(createFullScreenLayoutParams());
		rootLayout.addView(videoOverlay);
		rootLayout.setBackgroundColor(Color.TRANSPARENT);
		webView.setBackgroundColor(Color.TRANSPARENT);

		// API 11 through 15 draw the WebView in a software layer.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
			webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}

		setContentView(rootLayout);
	}

	private AdController adController;

	private PelmeVexService adService;
	/**
	 * Holds bindService's result from onStart until the connection callbacks overwrite it. onStop
	 * unbinds only while it is true.
	 */
	private boolean serviceBound;
	private final ServiceConnection serviceConnection = new ServiceConnection() {
		public void onServiceDisconnected(ComponentName name) {
			adService = null;
			serviceBound = false;
		}

		// Builds and loads the page only when no WebView exists yet, so a rebind after onStop and
		// onStart keeps the loaded page. serviceBound is already true at this point, which
		// setupWebView needs before it will load the HTML.
		@SuppressLint("NewApi")
		public void onServiceConnected(ComponentName currentName, IBinder binder) {
			PelmeVexService.LocalBinder localBinder = (PelmeVexService.LocalBinder) binder;
			adService = localBinder.getService();
			serviceBound = true;
			if (webView == null) {
				buildLayout();
				setupWebView();
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
				{
					if(webView==null)
					{
						Logger.debug("adTracker Webview null");
					}
					Logger.debug("adTracker Webview not null");
					adTrackerSession = MoatFactory.create(AdViewActivity.this).createWebAdTracker(webView);
					Logger.debug("adTracker "+Boolean.toString(adTrackerSession.startTracking()));
				}
			}
			Logger.debug("onServiceConnected");
		}
	};
	private WebAdTracker adTrackerSession;
	private MoatFactory adTrackerManager;
	private NativeVideoTracker adTrackerVideo;
	private boolean trackerInitialized = false;

	/**
	 * Attaches the WebView to JsBridge so later evaluate calls reach this page. It then installs
	 * the clients and loads the controller's HTML against its base URL, so relative references
	 * resolve there. Caching is off, and on API 17 and up media may play without a user gesture.
	 */
	private void setupWebView() {

		JsBridge.getInstance().attach(webView);
		webViewClient = new AdWebViewClient();
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setAllowFileAccess(true);
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			Log.d("Pelmevex web", "HTML5");
			settings.setMediaPlaybackRequiresUserGesture(false);
		}
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(new WebChromeClient());
		if (serviceBound) {
			Logger.debug("webView: " + webView);
			Logger.debug("service: " + adService);
			Logger.debug("adController: " + adController);
			String html = adController.getHtml();
			Logger.debug("we are about to show: " + html);
			String baseUrl = adController.getBaseUrl();

			webView.loadDataWithBaseURL(baseUrl, html, "text/html", "UTF-8", null);
		}
	}
	private int lastPosition = 0;
	private int seekPosition = 0;

	/**
	 * Does its work on the UI thread because some callers are worker threads. A zero width or
	 * height hides the video: at once when the ad state is "vast", otherwise after 1000 ms and
	 * only if the state is still not "vast" then. Other sizes place the video inside the overlay;
	 * for example (10, 20, 320, 180) gives a 320 by 180 view 10 px from the left and 20 px from
	 * the top.
	 */
	private void layoutVideoView( final int offx, final int offy, final int w, final int h) {

		Logger.debug("setupVideoViewPosition");

		runOnUiThread(
				new Runnable() {
					public void run() {
						if ((w == 0) || (h == 0) ) {
							Logger.debug("hiding video view");
							Logger.debug("video view is 0");
							if (videoView != null) {
								videoView.setBackgroundColor(Color.BLACK);
								Logger.debug("AdState = "+adController.getAdState());
								if (adController.getAdState().equals("vast"))
								{
									try
									{
									videoView.setVisibility( View.GONE );
									} catch(Exception e)
									{
										Logger.warn("problem encountered in user code", e);
									}
								} else
								{
									Logger.debug("VideoComplete = "+playbackState);
									// Created on the UI thread, so the delayed check also runs
									// there.
									Handler handler = new Handler();
									handler.postDelayed( new Runnable() {

										public void run() {
											if (videoView != null) {
												if (!adController.getAdState().equals("vast")){
													try {
														videoView.setVisibility( View.GONE );
													} catch(Exception e)
													{
														Logger.warn("problem encountered in user code", e);
													}
												}
											}
										}
									}, 1000 );
								}
							}
						} else {
							RelativeLayout.LayoutParams params =
									new RelativeLayout.LayoutParams( w, h );
							params.leftMargin = offx;
							params.topMargin = offy;
							if (videoView != null) {
								videoView.setLayoutParams(params);
								videoView.setZOrderOnTop(true);
								videoView.setVisibility(View.VISIBLE);
							}
						}
					}
				});

		 
	}

	/**
	 * Installs the prepared, completion, error and playback listeners. onStop removes all but the
	 * error listener, and the next window focus installs them again.
	 */
	private void attachVideoListeners() {
		videoView.setOnPreparedListener(new OnPreparedListener() {

			public void onPrepared(MediaPlayer mp) {
				Logger.verbose("onPrepared");
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					// Starts video tracking only on the first prepare in this activity instance.
					if(!trackerInitialized){
						Logger.debug("onPrepared");
						String crid =null;
						String euui = null;
						String adid = null;
						String advertiserID = null;
						String campaignid = null;
						String placementid = null;

						try {
							String data = adController.getAdData();
							// Each pattern needs the key, a colon, exactly one whitespace
							// character and a quote, then captures lazily up to the first comma
							// and any quotes before it. From "crid": "abc", group 1 is abc. If
							// getAdData or a match throws, the fields filled so far are kept and
							// the rest stay null.
							crid = AdSourceLoader.matchGroup(data, "crid\"\\s*:\\s\"(.*?)\"*,", 1);
							euui = AdSourceLoader.matchGroup(data, "euui\"\\s*:\\s\"(.*?)\"*,", 1);
							adid = AdSourceLoader.matchGroup(data, "adid\"\\s*:\\s\"(.*?)\"*,", 1);
							advertiserID = AdSourceLoader.matchGroup(data, "advertiserID\"\\s*:\\s\"(.*?)\"*,", 1);
							campaignid = adController.getCampaignId();
							placementid =adController.getPlacementId();
						} catch (Exception e)
						{

						}

						// Null ids become "0", and a null campaign or placement becomes an empty
						// string, before they go into the tracker's level and slicer keys.
						if(crid == null){
							crid = "0";
						}
						if(euui == null){
							euui = "0";
						}
						if(adid == null){
							adid = "0";
						}
						if(advertiserID == null){
							advertiserID = "0";
						}
						if(campaignid == null){
							campaignid = "";
						}
						if(placementid == null){
							placementid = "";
						}
						HashMap<String, String> hashMap = new HashMap<String, String>();
						hashMap.put("level1", advertiserID);
						hashMap.put("level2", euui);
						hashMap.put("level3", adid);
						hashMap.put("level4", crid);
						hashMap.put("slicer1", placementid);
						hashMap.put("slicer2", campaignid);

						adTrackerVideo.trackVideoAd(hashMap,mp,videoView);
						trackerInitialized = true;
					}
				}

				// The duration is read only once the player is prepared, then announced to the
				// page.
				videoDuration = videoView.getDuration();
				Logger.debug("duration" + Integer.toString(videoDuration));

				notifyPlayerDurationAsync();
				// Any completed seek restarts playback, which is how the seekTo in
				// onWindowFocusChanged resumes the video.
				mp.setOnSeekCompleteListener(new OnSeekCompleteListener() {

					public void onSeekComplete(MediaPlayer mp) {
						videoView.start();
					}
				});
			}
		});
		videoView.setOnCompletionListener(new OnCompletionListener() {

			public void onCompletion(MediaPlayer mp) {
				// Marking completion stops onResume from restarting the video and makes the saved
				// time 0.
				playbackFinished = true;
				Logger.verbose("onCompletion");
				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					Logger.debug("adTracker onCompletion");
					MoatAdEvent evt = new MoatAdEvent(MoatAdEventType.AD_EVT_COMPLETE);
					adTrackerVideo.dispatchEvent(evt);
				}
				notifyPlaybackFinishedAsync();
			}
		});
		videoView.setOnErrorListener(new OnErrorListener() {

			public boolean onError(MediaPlayer mp, int what, int extra) {
				Logger.debug("VideoView.onError(" + mp + ", " + what
						+ ", " + extra);
				Logger.debug("VideoView onError");
				// Only an unknown error with extra 0 is reported as handled; every other error
				// returns false to the video view.
				if( ( what == MediaPlayer.MEDIA_ERROR_UNKNOWN ) && ( extra == 0 ) ) {
					return true;
				}

				return false;
			}
		});

		videoView.setPlaybackListener(new PlaybackListener() {
			private int previousPlaybackState;
			public void onSeekForwardStarted() {
				Logger.verbose("playbackState onSeekForwardStarted()");
				previousPlaybackState = playbackState;
				playbackState = 4;
				notifyPlaybackStateAsync();
			}

			public void onSeekBackwardStarted() {
				Logger.verbose("playbackState onSeekBackwardStarted()");
				previousPlaybackState = playbackState;
				playbackState = 5;
				notifyPlaybackStateAsync();
			}

			public void onPlaybackStopped() {
				Logger.verbose("playbackState onPlaybackStopped");
				playbackState = 0;
				notifyPlaybackStateAsync();
			}

			// Starting playback updates the state without telling the page; the other four
			// transitions notify it.
			public void onPlaybackStarted() {
				Logger.verbose("playbackState onPlaybackStarted()");
				playbackState = 1;
			}

			public void onPlaybackPaused() {
				Logger.verbose("playbackState onPlaybackPaused()");
				playbackState = 2;
				notifyPlaybackStateAsync();
			}

		});
	}

	/**
	 * Clears the prepared, completion and playback listeners while stopped; onWindowFocusChanged
	 * attaches them again.
	 */
	private void detachVideoListeners() {
		if (videoView != null) {
			videoView.setOnPreparedListener( null );
			videoView.setOnCompletionListener( null );
			videoView.setPlaybackListener( null );
		}
	}

	public void vibrate( long mils ){
		try{
			// Vibrates only when the service reports vibration as available. Any exception from
			// the system service is logged and swallowed.
			if(PelmeVexService.isVibrateAvailable()){
				Vibrator vibrator = (Vibrator) getSystemService( Context.VIBRATOR_SERVICE );
				vibrator.vibrate(mils);
			}
		}catch(Exception e){
			Logger.debugException("Vibrate Exception" ,e);
		}

	}

	/**
	 * Uses request code 0, which onActivityResult checks. If no app can take a picture, the page
	 * at once gets onShouldRotateToOrientation('error').
	 */
	private void capturePhoto()
	{
			Intent imageIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			if(imageIntent.resolveActivity(getPackageManager()) != null)
			{
				startActivityForResult(imageIntent, 0);
			} else
			{
				Logger.debug("No camera avail");
                notifyShouldRotateAsync("error");
			}

	}

	@Override
    protected void onActivityResult(int reqCode, int result, Intent intent)
    {
        // On success, the thumbnail bitmap in the "data" extra is saved to the media store and the
        // page receives the returned content URI as a string. A failed save, a cancel or any other
        // result sends 'null'.
        if(reqCode == 0 && result == RESULT_OK && intent != null && intent.getExtras() != null)
        {
            Bitmap imageBitmap = (Bitmap)intent.getExtras().get("data");
            String image = Images.Media.insertImage(getApplicationContext().getContentResolver(), imageBitmap, null, null);
            notifyShouldRotateAsync(image == null ? "null" : Uri.parse(image).toString());

        } else {
            notifyShouldRotateAsync("null");
        }
    }

	/**
	 * start and end go in unchanged as the event's begin and end times, which the calendar
	 * provider reads as epoch milliseconds, and the event is set to UTC. When the service reports
	 * the calendar unavailable, the system's insert screen opens prefilled for the user; otherwise
	 * the else branch writes the event to calendar id 1.
	 */
	@SuppressLint("NewApi")
	public void addCalendarEvent( long start,long end,String title,String times, String loc){
		if(!PelmeVexService.isCalendarAvailable()){
			Intent intent = new Intent( Intent.ACTION_INSERT )
					.setData( Events.CONTENT_URI )
					.putExtra( CalendarContract.EXTRA_EVENT_BEGIN_TIME, start )
					.putExtra( CalendarContract.EXTRA_EVENT_END_TIME, end )
					.putExtra( Events.TITLE, title )
					.putExtra( Events.DESCRIPTION,times )
					.putExtra( Events.EVENT_LOCATION, loc )
					.putExtra( Events.SELF_ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED )
					.putExtra( Events.EVENT_TIMEZONE, "UTC");
			startActivity( intent );
		}else{
			// Inserts the event directly, without asking the user to review it.
			try {
				ContentValues event = new ContentValues();
				event.put(Events.DTSTART, start);
				event.put(Events.DTEND, end);
				event.put(Events.TITLE,title );
				event.put(Events.DESCRIPTION,times);
				event.put(Events.EVENT_LOCATION, loc);
				event.put(Events.CALENDAR_ID, Integer.valueOf(1) );
				event.put(Events.SELF_ATTENDEE_STATUS, Attendees.ATTENDEE_STATUS_ACCEPTED);
				event.put(Events.EVENT_TIMEZONE, "UTC");

				if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.ICE_CREAM_SANDWICH){
					getContentResolver().insert(Events.CONTENT_URI, event);
				}else{
					Uri uri = Uri.parse("content://calendar/events");
					getContentResolver().insert(uri, event);
				}

				// After a successful insert the page gets onOrientationWillChange(). A failed
				// insert, such as one blocked by a missing permission, is only logged.
				notifyOrientationWillChangeAsync();

			} catch (Exception e) {
				Logger.debugException("Calendar permission issue", e);
			}
		}



	}

	private AdWebViewClient webViewClient;

	// Reports the current rotation and display size to the ad content.
	private void updateOrientation() {

		Display display = ((WindowManager)getSystemService( Context.WINDOW_SERVICE )).getDefaultDisplay();
		// Rotation 0 maps to PORTRAIT, 90 to LANDSCAPE_LEFT, 180 to PORTRAIT_UPSIDE_DOWN and 270
		// to LANDSCAPE_RIGHT; any other value keeps PORTRAIT. The page receives the orientation's
		// numeric value with the display's width and height.
		int rotation = display.getRotation();
		com.pelmevex.android.Orientation orientation = com.pelmevex.android.Orientation.PORTRAIT;
		int width = display.getWidth();
		int height = display.getHeight();

		switch (rotation) {
		case Surface.ROTATION_0:
			Logger.debug("Rotation 0");
			orientation = com.pelmevex.android.Orientation.PORTRAIT;
			break;
		case Surface.ROTATION_90:
			Logger.debug("Rotation 90");
			orientation = com.pelmevex.android.Orientation.LANDSCAPE_LEFT;
			break;
		case Surface.ROTATION_180:
			Logger.debug("Rotation 180");
			orientation = com.pelmevex.android.Orientation.PORTRAIT_UPSIDE_DOWN;
			break;
		case Surface.ROTATION_270:
			Logger.debug("Rotation 270");
			orientation = com.pelmevex.android.Orientation.LANDSCAPE_RIGHT;
			break;

		default:
			break;
		}
		Logger.debug("Rotation w:"+width+"  h:"+height);
		notifyOrientationDidChangeAsync( orientation.getValue(),width, height);

	}
	/**
	 * Runs when the system hands a configuration change to the activity instead of recreating it.
	 */
	@Override
	public void onConfigurationChanged( Configuration newConfig ) {
		super.onConfigurationChanged( newConfig );
		Logger.debug( "onConfigurationChanged" );
		updateOrientation();
	}

	protected void onStart() {
		super.onStart();
		Logger.debug( "onStart" );

		Intent intent = new Intent( this,
				PelmeVexService.class );

		// BIND_AUTO_CREATE starts the service if needed. The layout is built later, in
		// onServiceConnected.
		serviceBound = bindService( intent,
				serviceConnection,
				Context.BIND_AUTO_CREATE );
	}

	/**
	 * A power key event sends the user to the home screen and is consumed; every other key takes
	 * the normal path.
	 */
	public boolean dispatchKeyEvent(KeyEvent event){
		if(event.getKeyCode() == KeyEvent.KEYCODE_POWER){
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			this.startActivity(startMain);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/**
	 * Suspends any video and drops its listeners, then unbinds the service so the next onStart can
	 * bind again.
	 */
	protected void onStop() {
		super.onStop();
		detachVideoListeners();
		if (videoView != null) {
			videoView.suspend();
			if (windowHasFocus) {
			}
		}

		if (serviceBound) {
			Logger.debug("unbind");
			unbindService( serviceConnection );
			serviceBound = false;
		}
		Logger.debug( "onStop()" );
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the video only when the page exists, a video view exists and playback has not
		// finished.
		if (webView != null) {
			if (videoView != null) {
				if (!playbackFinished) {
					videoView.setVisibility(View.VISIBLE );
					videoView.setEnabled(true );
					videoView.start();
					videoView.resume();
				}
			}
		}

		// Focus counts as lost until onWindowFocusChanged reports it again.
		windowHasFocus = false;
		adClosed = false;

		
		
		// The first resume follows onCreate, so only later resumes tell the page the app came back
		// to the foreground.
		if (resumedOnce)
		{
			notifyEnterForegroundAsync();
		} else
		{
			resumedOnce = true;
		}
		ActivityAdTracker.onActivityResumed(this);

		Logger.debug("onResume()");
	}

	private boolean resumedOnce = false;


	@Override
	protected void onPause() {
		super.onPause();
		if (videoView != null) {
			// playbackTime goes into the saved instance state, while lastPosition stays in the
			// field.
			playbackTime = videoView.getCurrentPosition();
			lastPosition = videoView.getCurrentPosition();
			videoView.pause();
			Logger.debug( "onPause()= " +videoView.getCurrentPosition() );

		}

        // closedProperly is true here only when the ad was closed by the close URL or the back
        // key.
        ActivityAdTracker.onActivityPaused(this, closedProperly);

        notifyEnterBackgroundAsync();
        // Clears the current session holder while the activity is not in front.
        AdSessionHelper.setCurrent(null);

		Logger.debug( "onPause()" );
	}

    private int savedVolume = -1;
	
	/**
	 * Set by both close paths and cleared in onResume. While it is true, the playback-finished
	 * thread also hides the video view.
	 */
	private boolean adClosed;

	/**
	 * Does nothing until the page sends allow-back, and runs the close sequence at most once.
	 * Unlike the close URL, it first tells the page onWillClose() and records a back-press
	 * analytics event.
	 */
	public void onBackPressed() {
        Logger.debug( "onBackPressed()" );
		if (backAllowed) {
			if (!closing) {
				closing = true;
				AnalyticsTracker.getInstance().trackEvent( "OnBackPressed", "Closed", adController );
				notifyWillCloseAsync();
				adClosed = true;
				adController.close();
				if (videoView != null) {
					videoView.stopPlayback();
				}
				notifyPlaybackFinishedAsync();
				AdCloseTracker adCloseTracker = new AdCloseTracker(AdViewActivity.this);
				adCloseTracker.setAdInfo(adController.getCampaignId(), adController.getAdUnitId(),  adController.getAdType(), adController.getTrackingInfo());
				adCloseTracker.send();

				Logger.debug("finish: closed properly");
				closedProperly = true;
				finish();
			}
		}
	}

	protected void onDestroy() {
        Logger.debug( "onDestroy()" );
		// Restores the handler that was the default before this activity installed its own.
		if (Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler) {
			Thread.setDefaultUncaughtExceptionHandler(((CrashHandler) Thread.getDefaultUncaughtExceptionHandler()).previous);
		}
		try
		{
		// rootLayout is null when the service never connected. The exception that follows is
		// caught, so super.onDestroy still runs.
		rootLayout.removeAllViews();
		if (webView != null) {
			webView.destroy();
		}
		}catch(Exception e){

		}

		super.onDestroy();

	}

	/**
	 * On gaining focus, the listeners removed in onStop are attached again and the video seeks to
	 * seekPosition; the seek-complete listener then starts playback.
	 */
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		windowHasFocus = hasFocus;
		Logger.debug( "onWindowFocusChanged("+ hasFocus +")" );
		if (hasFocus) {
			Logger.debug("onWindowFocus from resume");
			if (videoView != null) {
				attachVideoListeners();
				Logger.debug( "onPause() seek= " +seekPosition+"="+playbackTime );
				videoView.requestFocus();

				videoView.seekTo(seekPosition);
			}
		}
	}

	/**
	 * Each notify method evaluates one JavaScript call in the page through JsBridge and is called
	 * only from its matching Async helper.
	 */
	private void notifyOrientationWillChange() {
		JsBridge.getInstance().evaluate("onOrientationWillChange()");
	}

	/**
	 * The numbers go in as literals: orientation value 2 with a 1920 by 1080 display gives
	 * onOrientationDidChange(2, 1920, 1080).
	 */
	private void notifyOrientationDidChange( int orientation, int width, int height ) {
		JsBridge.getInstance().evaluate(
				"onOrientationDidChange("+ orientation +", "+ width +", "+ height +")" );
	}

	private void notifyEnterBackground() {
		JsBridge.getInstance().evaluate("onApplicationDidEnterBackground()");
	}

	private void notifyEnterForeground() {
		JsBridge.getInstance().evaluate("onApplicationWillEnterForeground()");
	}

	/**
	 * Sent after video completion and by both close paths.
	 */
	private void notifyPlaybackFinished(){
		JsBridge.getInstance().evaluate("onPlayerPlaybackDidFinish()");
	}

	private void notifyPlaybackStateChanged() {
		JsBridge.getInstance().evaluate( "onPlayerPlaybackStateDidChange()" );
	}
	
	private void notifyPlayerDurationAvailable() {
		JsBridge.getInstance().evaluate( "onPlayerDurationAvailable()" );
	}

	private void notifyWillClose() {
		JsBridge.getInstance().evaluate( "onWillClose()" );
	}


    /**
     * The value is placed inside single quotes, so "error" becomes
     * onShouldRotateToOrientation('error'). The same call also carries the camera result from
     * capturePhoto and onActivityResult.
     */
    private void notifyShouldRotateToOrientation(String orientation)
	{
		JsBridge.getInstance().evaluate("onShouldRotateToOrientation('"+orientation+"')");
	}


}
