/*
 * The constructor fetches the wrapper from IronSourceWrapper.getSharedWrapper and gives it the
 * context and, through setAdsRef, this plugin. Every other method passes its arguments on, or
 * returns the wrapper's answer, unchanged, so all behaviour and state live in the wrapper.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Rewarded-video plugin that forwards each request to the one shared IronSourceWrapper.
 */
public class AdsIronSource implements InterfaceAds {

    private IronSourceWrapper isw;

    public AdsIronSource(Context context) {
        this.isw = IronSourceWrapper.getSharedWrapper();
        isw.setPluginContext(context);
        isw.setAdsRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        isw.configDeveloperInfo(cpInfo);
    }

    /**
     * The JSON request parameters reach the wrapper as given; nothing here reads or checks them.
     */
    public void requestVideo(JSONObject jsParams) {
        isw.requestVideo(jsParams);
    }

    public void showVideo(String placementName) {
        isw.showVideo(placementName);
    }

    public void requestRewards(String info) {
        isw.requestRewards(info);
    }

    /**
     * Availability is asked of the wrapper on each call; nothing is cached here.
     */
    public boolean areOffersAvailable(String placementName) {
        return isw.areOffersAvailable(placementName);
    }

    public boolean isRewardedVideoAvailable() {
        return isw.isRewardedVideoAvailable();
    }

    public void setDebugMode(boolean debug) {
        isw.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return isw.getSDKVersion();
    }

    public String getPluginVersion() {
        return isw.getPluginVersion();
    }
}
