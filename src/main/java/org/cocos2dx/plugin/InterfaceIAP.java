package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for in-app purchase plugins. Results reach the game through PluginWrapper.onResult,
 * and PluginType 3 tags plugins of this kind.
 */
public interface InterfaceIAP {
    public final static int PluginType = 3;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);

    public void payForProduct(Hashtable<String, String> cpInfo);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();
}
