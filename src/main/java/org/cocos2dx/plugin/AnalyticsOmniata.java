package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Analytics plugin that forwards nearly every call to the shared OmniataWrapper.
 * setSessionContinueMillis, setCaptureUncaughtException, logError and the timed-event pair are
 * empty and do nothing.
 */
public class AnalyticsOmniata implements InterfaceAnalytics {

    protected static final String TAG = "AnlayticsOmniata";
    
	private OmniataWrapper fw;
	
    public AnalyticsOmniata(Context context) {
        fw = OmniataWrapper.getSharedWrapper();
        fw.setPluginContext(context);
        fw.setAnalyticsRef(this);
    }
    
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
		fw.configDeveloperInfo(cpInfo);
	}

	@Override
	public void startSession() {
		fw.startSession();
	}

	@Override
	public void stopSession() {
		fw.stopSession();
	}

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
		fw.logEvent(eventId);
	}

	@Override
	public void logEvent(String eventId, Hashtable<String, String> paramMap) {
		fw.logEvent(eventId, paramMap);
	}

	@Override
	public void logTimedEventBegin(String eventId) {		
	}

	@Override
	public void logTimedEventEnd(String eventId) {
	}

	public void logIAP(JSONObject iapInfo) {
		fw.logIAP(iapInfo);
	}
	
	public void getChannelMessages( float delay ) {
		// The float is passed through unchanged, so any unit it carries is set by the wrapper.
		fw.getChannelMessages(delay);
	}

	public void enablePushNotification() {
		fw.enablePushNotification();
	}

	public void disablePushNotification() {
		fw.disablePushNotification();
	}

	public void trackLoadEvent(String sourceID) {
		fw.trackLoadEvent(sourceID);
	}

	public void trackAdvertiserID(String advertiserID) {
        fw.trackAdvertiserID(advertiserID);
	}

	public void setUserIdentifier(String userId) {
		fw.setUserIdentifier(userId);
	}
	
	@Override
	public void setDebugMode(boolean isDebugMode) {
		fw.setDebugMode(isDebugMode);
	}
	
	@Override
	public String getSDKVersion() {
		return fw.getSDKVersion();
	}

	@Override
	public String getPluginVersion() {
		return fw.getPluginVersion();
	}

}
