/*
 * Contract for user-account plugins: login, logout, login state, session id, profile request,
 * debug switch, version strings and developer configuration.
 */
package org.cocos2dx.plugin;

import java.util.Hashtable;

public interface InterfaceUser {

	public final static int PluginType = 5;

	public void login(Hashtable<String,String> params);
	public void logout();
	public boolean isLogined();
	public String getSessionID();
	public void getProfile();
	public void setDebugMode(boolean debug);
	public String getSDKVersion();
	public String getPluginVersion();
	public void configDeveloperInfo(Hashtable<String,String> cpInfo);

}
