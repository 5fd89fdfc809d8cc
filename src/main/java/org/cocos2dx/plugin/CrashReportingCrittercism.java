/*
 * Exposes crash reporting by forwarding each InterfaceCrashReporting call to the shared
 * CrittercismWrapper, which gets the context and this plugin as its reference in the constructor.
 * It adds crash(), which raises an uncaught exception on a background thread after a delay so that
 * the crash reporting path can be exercised.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

public class CrashReportingCrittercism extends PluginBase implements InterfaceCrashReporting {
    private final static String TAG = "CrashReportingCrittercism";

    private CrittercismWrapper cw;

    public CrashReportingCrittercism(Context context) {
        cw = CrittercismWrapper.getSharedWrapper();
        cw.setPluginContext(context);
        cw.setCrashRef(this);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        cw.configDeveloperInfo(cpInfo);
    }

    @Override
    public void leaveBreadcrumb(String crumb) {
        cw.leaveBreadcrumb(crumb);
    }

    @Override
    public void setUserMetadata(String attributeName, String attrValue) {
        cw.setUserMetadata(attributeName, attrValue);
    }

    @Override
    public void setDebugMode(boolean isDebugMode) {
        cw.setDebugMode(isDebugMode);
    }

    @Override
    public String getSDKVersion() {
        return cw.getSDKVersion();
    }

    @Override
    public String getPluginVersion() {
        return cw.getPluginVersion();
    }

    /**
     * Returns at once; the exception is thrown later on the Timer's own thread, not on the
     * caller's thread.
     */
    public void crash() {
        System.out.println("CrashReportingCrittercism:crash():Sleepy!");
        // A new Timer, and so a new thread, is made on each call, and none of them is cancelled.
        Timer timer = new Timer();
        TimerTask action = new TimerTask() {
           @Override
           public void run() {
               System.out.println("CrashReportingCrittercism:crash():Wakey!");
               // Being uncaught, this ends the Timer thread and goes on to the thread's
               // uncaught-exception handling, where a crash reporter can record it.
               throw new RuntimeException("CrashReportingCrittercism:crash():The goats crashed this on purpose.");
           }
        };
        // Wait 5 seconds before the crash
        timer.schedule(action, 5000L);
    }
}
