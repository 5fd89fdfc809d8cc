/*
 * Adapts the analytics plugin interface onto the shared FacebookWrapper. The constructor first
 * binds that wrapper to a context and to this instance. After that, config, plain events, debug
 * mode, version queries and IAP logging are passed straight to the wrapper. Every other call,
 * including events with parameters, timed events, sessions, user ids and revenue tracking, only
 * writes an info log.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsFacebook implements InterfaceAnalytics {
	protected static String TAG = "AnalyticsFacebook";
	private FacebookWrapper fb;

	
	/**
	 * All instances use the one wrapper from getSharedWrapper, and the context and back reference
	 * are handed to it here, before any forwarding method can run.
	 */
	public AnalyticsFacebook (Context context) {
		fb = FacebookWrapper.getSharedWrapper();
		fb.setPluginContext(context);
		fb.setAnalyticsRef(this);
	}

	/**
	 * The developer info table goes to the wrapper unchanged; no keys are read or checked here.
	 */
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		fb.configDeveloperInfo(cpInfo);
	}

	@Override
	public void logError(String errorId, String message) {
        Log.i(TAG, "AnalyticsFacebook does not use logError");
    }

    @Override
    public void logEvent(String eventId) {
    	fb.logEvent(eventId);
    }
    
    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
    	Log.i(TAG, "AnalyticsFacebook does not use logEvent with params");
    }
    
    @Override
    public void logTimedEventBegin(String eventId) {
    	Log.i(TAG, "AnalyticsFacebook does not use logTimedEventBegin");
    }
    
    @Override
    public void logTimedEventEnd(String eventId) {
    	Log.i(TAG, "AnalyticsFacebook does not use logTimedEventEnd");
    }
    
    @Override
    public void startSession() {
    	Log.i(TAG, "AnalyticsFacebook does not use startSession");
    }
    
    @Override
    public void stopSession() {
    	Log.i(TAG, "AnalyticsFacebook does not use stopSession");
    }
    
    @Override
    public void setSessionContinueMillis(int millis) {
    	Log.i(TAG, "AnalyticsFacebook does not use setSessionContinueMillis");
    }
    
    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
        Log.i(TAG, "AnalyticsFacebook does not use setCaptureUncaughtException");
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
    	fb.setDebugMode(isDebugMode);
    }
    
    @Override
    public String getSDKVersion() {
    	return fb.getSDKVersion();
    }
    
    @Override
    public String getPluginVersion() {
        return fb.getPluginVersion();
    }
    
    public void setUserIdentifier(String userId) {
    	Log.i(TAG, "AnalyticsFacebook does not use setUserIdentifier");
    }

    public void logRevenueTracking(JSONObject jsonData){
        Log.i(TAG, "AnalyticsFacebook does not use logRevenueTracking");
    }
    
    /**
     * The purchase JSON is forwarded unchanged; no fields are read or validated in this class.
     */
    public void logIAP(JSONObject jsonData) {
        fb.logIAP(jsonData);
    }

}
