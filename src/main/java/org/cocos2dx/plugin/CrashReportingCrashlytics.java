/*
 * Exposes crash reporting to the plugin system by forwarding each InterfaceCrashReporting call to
 * the shared CrashlyticsWrapper and returning its result. The constructor has to run first: it
 * gets the wrapper, gives it the context and registers this plugin as the wrapper's crash
 * reference. Reporting starts only when configDeveloperInfo runs the wrapper's start.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

public class CrashReportingCrashlytics extends PluginBase implements InterfaceCrashReporting {
    private final static String TAG = "CrashReportingCrashlytics";

    private CrashlyticsWrapper cw;

    public CrashReportingCrashlytics(Context context) {
        cw = CrashlyticsWrapper.getSharedWrapper();
        cw.setPluginContext(context);
        cw.setCrashRef(this);
    }

    @Override
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        cw.configDeveloperInfo(cpInfo);
    }

    @Override
    public void leaveBreadcrumb(String crumb) {
        // The wrapper drops breadcrumbs sent before configDeveloperInfo has started reporting.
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
}
