/*
 * Play Games user plugin: building it joins the process-wide GooglePlayWrapper, sets the plugin
 * context and registers this object as the wrapper's user plugin. After that, every call passes
 * straight through. This class holds nothing but the wrapper reference, so the login state and
 * session that it reports are whatever that shared wrapper holds.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

/**
 * Play Games sign-in plugin that forwards each request to the one shared GooglePlayWrapper.
 */
public class UserGooglePlay implements InterfaceUser {

    private GooglePlayWrapper gpw;

    public UserGooglePlay(Context context) {
        this.gpw = GooglePlayWrapper.getInstance();
        gpw.setPluginContext(context);
        gpw.setUserRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        gpw.configDeveloperInfo(cpInfo);
    }

    public void login(Hashtable<String, String> params) {
        gpw.login(params);
    }

    public void logout() {
        gpw.logout();
    }

    /**
     * This class keeps no flag of its own: the answer is whatever the shared wrapper reports at
     * call time.
     */
    public boolean isLogined() {
        return gpw.isLogined();
    }

    public String getSessionID() {
        return gpw.getSessionID();
    }

    public void getProfile() {
        gpw.getProfile();
    }

    public void setDebugMode(boolean debug) {
        gpw.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return gpw.getSDKVersion();
    }

    public String getPluginVersion() {
        return gpw.getPluginVersion();
    }
}
