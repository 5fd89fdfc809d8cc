package org.cocos2dx.plugin;

import android.content.Context;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * Support plugin that forwards each request to the one shared ZendeskWrapper; the wrapper has no
 * breadcrumbs or dynamic forms, so those do nothing here.
 */
public class SupportZendesk implements InterfaceSupport {

    protected static final String TAG = "SupportZendesk";

    private ZendeskWrapper zw;

    public SupportZendesk(Context context) {
        this.zw = ZendeskWrapper.getSharedWrapper();
        zw.setPluginContext(context);
        zw.setSupportRef(this);
    }

    /**
     * Takes domain, appId, clientId and category (a number) under those keys, then starts the SDK
     * and reads the launch's ticket: the plugin is made after the activity's onCreate and
     * onResume, which the wrapper waits for.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        zw.domain = cpInfo.get("domain");
        zw.appId = cpInfo.get("appId");
        zw.clientId = cpInfo.get("clientId");
        zw.category = cpInfo.containsKey("category") ? Long.valueOf(cpInfo.get("category")) : null;
        zw.configDeveloperInfo(cpInfo);
        zw.onCreate(PluginLifeCycleListeners.getSavedInstanceState());
        zw.onResume();
    }

    public void login(HashMap parameters) {
        zw.login(parameters);
    }

    public void logout(HashMap parameters) {
        zw.logout(parameters);
    }

    public void showConversation(HashMap parameters) {
        zw.showConversation(parameters);
    }

    public void showFAQs(HashMap parameters) {
        zw.showFAQs(parameters);
    }

    public void showSingleFAQ(String id, HashMap parameters) {
        zw.showSingleFAQ(id, parameters);
    }

    public void showFAQSection(String sectionId, HashMap parameters) {
        zw.showFAQSection(sectionId, parameters);
    }

    public void showDynamicForm(String urlID, List tags, HashMap parameters) {
        return;
    }

    public int getNotificationCount() {
        return zw.getNotificationCount();
    }

    public void getNotificationCountFromRemote() {
        zw.getNotificationCountFromRemote();
    }

    public void leaveBreadCrumb(String breadcrumb) {
        return;
    }

    public void setDebugMode(boolean debug) {
        zw.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return zw.getSDKVersion();
    }

    public String getPluginVersion() {
        return zw.getPluginVersion();
    }
}
