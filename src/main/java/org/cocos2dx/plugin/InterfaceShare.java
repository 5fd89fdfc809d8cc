package org.cocos2dx.plugin;

/**
 * Contract for share plugins; PluginType 4 tags plugins of this kind.
 */
public interface InterfaceShare {
    public final static int PluginType = 4;
}
