/*
 * Contract for customer-support plugins: signing in and out, and opening conversation, FAQ list,
 * single FAQ, FAQ section or dynamic form screens. It also covers notification counts read locally
 * or requested remotely, breadcrumbs, debug mode, version strings and developer configuration.
 */
package org.cocos2dx.plugin;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public interface InterfaceSupport {
    public final static int PluginType = 9;

    public void login(HashMap parameters);

    public void logout(HashMap parameters);

    public void showConversation(HashMap parameters);

    public void showFAQs(HashMap parameters);

    public void showSingleFAQ(String id, HashMap parameters);

    public void showFAQSection(String sectionId, HashMap parameters);

    public void showDynamicForm(String urlID, List tags, HashMap parameters);

    public int getNotificationCount();

    /**
     * Returns nothing, so no count comes back from this call itself.
     */
    public void getNotificationCountFromRemote();

    public void leaveBreadCrumb(String breadcrumb);

    public void setDebugMode(boolean debug);

    public String getSDKVersion();

    public String getPluginVersion();

    public void configDeveloperInfo(Hashtable<String, String> cpInfo);
}
