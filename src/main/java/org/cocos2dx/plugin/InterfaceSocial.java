package org.cocos2dx.plugin;

import java.util.Hashtable;

/**
 * Contract for social plugins (leaderboards and achievements), which the game creates by class
 * name and calls by method name; PluginType 6 tags plugins of this kind.
 */
public interface InterfaceSocial {
    public final static int PluginType = 6;

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
    public void submitScore(String leaderboardID, long score);
    public void showLeaderboard(String leaderboardID);
    public void submitAchievement(Hashtable<String, String> achInfo);
    public void showAchievements();
    public void setDebugMode(boolean debug);
    public String getSDKVersion();
    public String getPluginVersion();
}
