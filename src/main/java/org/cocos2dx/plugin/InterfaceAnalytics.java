/*
 * Declares what an analytics plugin must answer: developer setup, starting and stopping sessions,
 * logging errors and events (plain, with a parameter table, or timed from a begin call to an end
 * call), debug mode and versions. PluginWrapper.getPluginType finds PluginType 2 here through any
 * implementing class.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for analytics plugins, which the game creates by class name and calls by method name.
 */
public interface InterfaceAnalytics {
    public final static int PluginType = 2;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void startSession();
    public void stopSession();
    public void setSessionContinueMillis(int millis);
    public void setCaptureUncaughtException(boolean isEnabled);
    public void logError(String errorId, String message);
    public void logEvent(String eventId);
    public void logEvent(String eventId, Hashtable<String, String> paramMap);
    public void logTimedEventBegin(String eventId);
    public void logTimedEventEnd(String eventId);
    public void setDebugMode(boolean isDebugMode);
    public String getSDKVersion();
    public String getPluginVersion();
}
