/*
 * Adapts the analytics plugin calls onto the shared OmniataWrapper: each method either forwards
 * its arguments to that wrapper and returns its result, or has an empty body. The constructor has
 * to run first, because it fetches the wrapper and hands it the context and this plugin as its
 * reference before any other call uses it.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

public class AnalyticsOmniata implements InterfaceAnalytics {

    protected static final String TAG = "AnlayticsOmniata";
    
	/**
	 * Set once in the constructor and used by every forwarding method below.
	 */
	private OmniataWrapper ow;
	
    public AnalyticsOmniata(Context context) {
        ow = OmniataWrapper.getSharedWrapper();
        ow.setPluginContext(context);
        ow.setAnalyticsRef(this);
    }
    
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		ow.configDeveloperInfo(cpInfo);
	}

	@Override
	public void startSession() {
		ow.startSession();
	}

	@Override
	public void stopSession() {
		ow.stopSession();
	}

	/**
	 * Left empty: session continuation, exception capture, error logging and timed events are
	 * accepted but have no effect and raise no error.
	 */
	@Override
	public void setSessionContinueMillis(int millis) {
	}

	@Override
	public void setCaptureUncaughtException(boolean isEnabled) {
	}

	@Override
	public void logError(String errorId, String message) {
	}

	@Override
	public void logEvent(String eventId) {
		ow.logEvent(eventId);
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		ow.logEvent(eventId, paramMap);
	}

	@Override
	public void logTimedEventBegin(String eventId) {		
	}

	@Override
	public void logTimedEventEnd(String eventId) {
	}

	/**
	 * Passes the JSON object on as it is, with no checks here.
	 */
	public void logIAP(JSONObject iapInfo) {
		ow.logIAP(iapInfo);
	}
	
	public void getChannelMessages( float delay ) {
		ow.getChannelMessages(delay);
	}

	public void enablePushNotification() {
		ow.enablePushNotification();
	}

	public void disablePushNotification() {
		ow.disablePushNotification();
	}

	public void trackLoadEvent(String sourceID) {
		ow.trackLoadEvent(sourceID);
	}

	public void trackAdvertiserID(String advertiserID) {
        ow.trackAdvertiserID(advertiserID);
	}

	public void setUserIdentifier(String userId) {
		ow.setUserIdentifier(userId);
	}
	
	@Override
	public void setDebugMode(boolean isDebugMode) {
		ow.setDebugMode(isDebugMode);
	}
	
	@Override
	public String getSDKVersion() {
		return ow.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return ow.getPluginVersion();
	}

}
