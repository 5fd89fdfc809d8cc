/*
 * Passes each InterfaceAds call straight to the wrapper returned by
 * ChartboostWrapper.getSharedWrapper, version queries included. The constructor must run before
 * any call, because it fetches the wrapper and hands it the context and this plugin as its
 * reference.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

/**
 * Interstitial ads plugin that forwards each request to the one shared ChartboostWrapper.
 */
public class AdsChartboost implements InterfaceAds {

    private ChartboostWrapper cw;

    public AdsChartboost(Context context) {
        this.cw = ChartboostWrapper.getSharedWrapper();
        cw.setPluginContext(context);
        cw.setAnalyticsRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> devInfo) {
        cw.configDeveloperInfo(devInfo);
    }

    public void cacheAds(Hashtable<String, String> adsInfo) {
        cw.cacheAds(adsInfo);
    }

    public void showAds(Hashtable<String, String> adsInfo) {
        cw.showAds(adsInfo);
    }

    public void setDebugMode(boolean debug) {
        cw.setDebugMode(debug);
    }

    public String getSDKVersion() {
        return cw.getSDKVersion();
    }

    public String getPluginVersion() {
        return cw.getPluginVersion();
    }
}
