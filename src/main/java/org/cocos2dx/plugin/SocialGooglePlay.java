/*
 * Play Games social plugin whose constructor fetches the process-wide GooglePlayWrapper instance,
 * gives it the plugin context and registers itself as the wrapper's social plugin. This class
 * keeps no state of its own beyond that reference, so every answer, including the versions, comes
 * from the wrapper that the user and share plugins also join.
 */
package org.cocos2dx.plugin;

import android.content.Context;

import java.util.Hashtable;

/**
 * Play Games achievements plugin that forwards each request to the one shared GooglePlayWrapper.
 */
public class SocialGooglePlay implements InterfaceSocial {

    private GooglePlayWrapper gpw;

    /**
     * This must run before any other method, because it stores the wrapper reference that every
     * later call goes through.
     */
    public SocialGooglePlay(Context context) {
        this.gpw = GooglePlayWrapper.getInstance();
        gpw.setPluginContext(context);
        gpw.setSocialRef(this);
    }

    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        gpw.configDeveloperInfo(cpInfo);
    }

    /**
     * loadAchievements and resetAchievements go beyond InterfaceSocial, so callers reach them only
     * through this class's own type.
     */
    public void loadAchievements() {
        gpw.loadAchievements();
    }

    public void submitAchievement(Hashtable<String, String> achInfo) {
        gpw.submitAchievement(achInfo);
    }

    public void showAchievements() {
        gpw.showAchievements();
    }

    public void resetAchievements() {
        gpw.resetAchievements();
    }

    public void submitScore(String leaderboardID, long score) {
        gpw.submitScore(leaderboardID, score);
    }

    public void showLeaderboard(String leaderboardID) {
        gpw.showLeaderboard(leaderboardID);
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
