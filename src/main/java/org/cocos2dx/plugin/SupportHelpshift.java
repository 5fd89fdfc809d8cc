/*
 * Bridges the game's support calls to the HelpshiftWrapper singleton. The constructor gives the
 * wrapper this plugin and its context. configDeveloperInfo then writes the credentials into the
 * wrapper's public fields, turns the defaultOptions JSON text into a map and runs the wrapper's
 * onCreate with the saved activity state. After that, each call passes through unchanged.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Support plugin that forwards each request to the one shared HelpshiftWrapper.
 */
public class SupportHelpshift implements InterfaceSupport {

    protected static final String TAG = "SupportHelpshift";

    private HelpshiftWrapper hw;

    public SupportHelpshift(Context context) {
        this.hw = HelpshiftWrapper.getSharedWrapper();
        hw.setPluginContext(context);
        hw.setSupportRef(this);
    }

    /**
     * Takes apiKey, domain, appId, token and defaultOptions (a JSON object) under those keys, then
     * installs the SDK: the plugin is made after the activity's onCreate, which the wrapper waits for.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // Each missing key stores null in its field, because no check is made here.
        hw.apiKey = cpInfo.get("apiKey");
        hw.domain = cpInfo.get("domain");
        hw.appId = cpInfo.get("appId");
        hw.token = cpInfo.get("token");
        // A fresh map on each call means that options from an earlier configuration never survive,
        // and leaving out the defaultOptions key leaves the map empty.
        hw.defaultOptions = new HashMap();
        if (cpInfo.containsKey("defaultOptions")) {
            try {
                // The whole text is parsed before any key is copied. Each top-level value goes in
                // as org.json parsed it, so '{"a":1}' puts a number under a, and nested objects
                // stay JSONObject.
                JSONObject options = new JSONObject(cpInfo.get("defaultOptions"));
                for (Iterator<String> keys = options.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    hw.defaultOptions.put(key, options.get(key));
                }
            } catch (JSONException e) {
                // Malformed text throws while it is parsed, before the loop, so defaultOptions
                // stays empty and setup goes on without it.
                Log.e(TAG, "defaultOptions is no JSON object, ignoring", e);
            }
        }
        // The wrapper still gets the raw table, so the defaultOptions string remains visible there
        // too.
        hw.configDeveloperInfo(cpInfo);
        hw.onCreate(PluginLifeCycleListeners.getSavedInstanceState());
    }

    public void login(HashMap parameters) {
        hw.login(parameters);
    }

    public void logout(HashMap parameters) {
        hw.logout(parameters);
    }

    public void showConversation(HashMap parameters) {
        hw.showConversation(parameters);
    }

    public void showFAQs(HashMap parameters) {
        hw.showFAQs(parameters);
    }

    public void showSingleFAQ(String id, HashMap parameters) {
        hw.showSingleFAQ(id, parameters);
    }

    public void showFAQSection(String sectionId, HashMap parameters) {
        hw.showFAQSection(sectionId, parameters);
    }

    public void showDynamicForm(String urlID, List tags, HashMap parameters) {
        hw.showDynamicForm(urlID, tags, parameters);
    }

    public int getNotificationCount() {
        return hw.getNotificationCount();
    }

    public void getNotificationCountFromRemote() {
        hw.getNotificationCountFromRemote();
    }

    public void leaveBreadCrumb(String breadcrumb) {
        hw.leaveBreadCrumb(breadcrumb);
    }

    public void setDebugMode(boolean debug) {
        hw.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return hw.getSDKVersion();
    }

    public String getPluginVersion() {
        return hw.getPluginVersion();
    }
}
