package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for crash-reporting plugins, which the game creates by class name and calls by method
 * name.
 */
public interface InterfaceCrashReporting {
    public final static int PluginType = 7;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void leaveBreadcrumb(String crumb);
    public void setUserMetadata(String attributeName, String attrValue);
    public void setDebugMode(boolean isDebugMode);
    public String getSDKVersion();
    public String getPluginVersion();
}
