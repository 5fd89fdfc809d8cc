package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for ads plugins, which the game creates by class name and calls by method name;
 * PluginType 1 tags plugins of this kind.
 */
public interface InterfaceAds {
    public final static int PluginType = 1;

    public void configDeveloperInfo(Hashtable<String, String> devInfo);
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
}
