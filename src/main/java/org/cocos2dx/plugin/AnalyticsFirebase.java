/*
 * Adapts the analytics plugin interface onto the shared FirebaseWrapper. The constructor binds
 * that wrapper to a context and to this instance. Of the event calls, only the two-argument
 * logEvent reaches the wrapper. Error, one-argument event, timed-event and session calls return
 * with no effect. Config, debug mode, versions, IAP, load events, advertiser id, user id and
 * consent are forwarded unchanged.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

// 给上层只开放应用事件上传
public class AnalyticsFirebase implements InterfaceAnalytics {
    protected static final String TAG = "AnalyticsFirebase";
    private final FirebaseWrapper fw;

    /**
     * Every instance shares the wrapper from getSharedWrapper; the context and back reference are
     * set here before any forwarding call.
     */
    public AnalyticsFirebase(Context context) {
        fw = FirebaseWrapper.getSharedWrapper();
        fw.setPluginContext(context);
        fw.setAnalyticsRef(this);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        fw.configDeveloperInfo(cpInfo);
    }

    @Override
    public void logError(String errorId, String message) {
        // 留空不实现
        return;
    }

    @Override
    public void logEvent(String eventId) {
        // Events without parameters are dropped here, so callers must use the overload with a map
        // to send anything.
        return;
    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        // Neither the id nor the map is checked here; both go to the wrapper exactly as given.
        fw.logEvent(eventId, paramMap);
        return;
    }

    @Override
    public void logTimedEventBegin(String eventId) {
        // 留空不理
        return;
    }

    @Override
    public void logTimedEventEnd(String eventId) {
        //留空不理
        return;
    }

    @Override
    public void startSession() {
        return;
    }

    @Override
    public void stopSession() {
        return;
    }

    @Override
    public void setSessionContinueMillis(int millis) {
        return;
    }

    @Override
    public void setCaptureUncaughtException(boolean isEnabled) {
        return;
    }

    /**
     * Returns the same constant string on every call; no token is requested from Firebase.
     */
    public String getFcmToken() {
        return "monkey";
    }

    @Override
    public void setDebugMode(boolean debug) {
        fw.setDebugMode(debug);
    }

    @Override
    public String getSDKVersion() {
        return fw.getSDKVersion();
    }

    public void disablePushNotification() {
    }
    
    @Override
    public String getPluginVersion() {
        return fw.getPluginVersion();
    }

    public void enablePushNotification() {
    }


    public void logIAP(JSONObject jsonData) {
        fw.logIAP(jsonData);
    }

    public void getChannelMessages(float delay) {
    }


    public void trackLoadEvent(String loadEvent) {
        fw.trackLoadEvent(loadEvent);
    }
    public void trackAdvertiserID(String idfa) {
        fw.trackAdvertiserID(idfa);
    }
    public void setUserIdentifier(String user_id) {
        fw.setUserIdentifier(user_id);
    }

    /**
     * Consent arrives as a JSON string and is passed on without being parsed here.
     */
    public void setConsent(String jsonData) {
        fw.setConsent(jsonData);
    }
}
