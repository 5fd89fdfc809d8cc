/*
 * Connects the game's plugin layer to the Zendesk Support SDK through a single shared instance
 * returned by getSharedWrapper. setPluginContext stores the context and registers the wrapper for
 * lifecycle callbacks. onCreate then initializes Zendesk from the public domain, appId and
 * clientId fields, so those must be set beforehand; it also builds the ticket configuration and
 * registers the FCM token. login updates the user id and the ticket-creation switch, which the
 * show methods and the ticket configuration read. Ticket ids arriving as launch-intent extras are
 * forwarded to the game in onResume, but only once configDeveloperInfo has marked the plugin
 * configured.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.galritra.PlatformActivity;
import com.zendesk.logger.Logger;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;
import com.zendesk.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import zendesk.configurations.Configuration;
import zendesk.core.AnonymousIdentity;
import zendesk.core.Zendesk;
import zendesk.support.CustomField;
import zendesk.support.RequestUpdates;
import zendesk.support.Support;
import zendesk.support.guide.HelpCenterActivity;
import zendesk.support.guide.ViewArticleActivity;
import zendesk.support.request.RequestActivity;
import zendesk.support.requestlist.RequestListActivity;

public class ZendeskWrapper  implements InterfaceLifeCycle {
    // ===========================================================
    // Constants
    // ===========================================================

    protected final static String TAG = "ZendeskWrapper";
    /**
     * Target handed to PluginWrapper.onResult when notification counts are reported back.
     */
    private static SupportZendesk supportRef;
    /**
     * Set in onCreate; the token callback in registerDeviceToken skips registration while it is
     * false.
     */
    private static boolean isInited = false;
    /**
     * Set by configDeveloperInfo; runOnConfig runs its action immediately only once this is true.
     */
    private static boolean isConfigured = false;
    private static ZendeskWrapper mAdapter = null;
    /**
     * Holds at most one pending action, so a second runOnConfig call before configuration replaces
     * the first.
     */
    private Runnable onConfig;
    private static final String TICKET_ID_KEY = "ticket_id";

    // ===========================================================
    // Fields
    // ===========================================================

    public String appId;
    public String token;
    public String clientId;
    public String domain;
    public String userID;
    /**
     * Category id passed to the help center in showFAQs.
     */
    public Long category;
    public HashMap defaultOptions;
    private boolean debug = false;
    /**
     * Total of unread request updates from the last successful remote fetch; it starts at 0.
     */
    private int notificationCount = 0;

    /**
     * Set by login; when true, the contact-us and conversations buttons are hidden on every screen
     * shown here.
     */
    private boolean disableTicketCreation;

    private Context context;
    /**
     * Built by updateConfiguration; the show methods copy or pass it, so onCreate must have run
     * before any of them.
     */
    private List<Configuration> configurations;

    // ===========================================================
    // Constructors
    // ===========================================================

    protected ZendeskWrapper() {
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setPluginContext(Context context) {
        // Only the first context is kept, so later calls neither replace it nor register the
        // listeners a second time.
        if (this.context == null) {
            this.context = context;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
            PluginLifeCycleListeners.addOnResumeListener(this);
        }
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================

    public void setSupportRef(SupportZendesk zendeskRef) {
        // The field is static, so every instance shares the value set here.
        supportRef = zendeskRef;
    }

    public static ZendeskWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new ZendeskWrapper();
        }
        return mAdapter;
    }

    /**
     * A stored action runs once, then onConfig is cleared.
     */
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        Log.i(TAG, "ZendeskWrapper configDeveloperInfo");
        isConfigured = true;
        if (onConfig != null) {
            onConfig.run();
            onConfig = null;
        }
    }

    /**
     * Runs the action now if the plugin is configured, otherwise stores it for configDeveloperInfo
     * to run.
     */
    private void runOnConfig(Runnable config) {
        if (isConfigured) {
            config.run();
        } else {
            this.onConfig = config;
        }
    }

    public void registerDeviceToken() {
        Log.i(TAG, "ZendeskWrapper retrieving FCM registration token...");
        // The token arrives asynchronously, and the completion listener handles both failure and
        // success.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.e(TAG, "Failed to get FCM registration token.");
                        return;
                    }

                    // Get the FCM registration token
                    String token = task.getResult();
                    Log.i(TAG, "FCM registration token retrieved.");

                    // If the token arrives before onCreate, it is not registered here; onCreate
                    // calls this method again after initializing Zendesk.
                    if (!isInited) return;
                    if (token != null) {
                        Zendesk.INSTANCE.provider().pushRegistrationProvider()
                                .registerWithDeviceIdentifier(token, new ZendeskCallback<String>() {
                                    @Override
                                    public void onSuccess(String identifier) {
                                        Log.i(TAG, "Push notification registration success!");
                                    }

                                    @Override
                                    public void onError(ErrorResponse errorResponse) {
                                        Log.i(TAG, "Push notification registration failed.");
                                    }
                                });
                    }
                });
    }

    /**
     * The boolean tells ZendeskFirebaseMessagingService whether to skip its own system
     * notification.
     */
    public boolean handleTicketUpdate(String ticketId) {
        if (Support.INSTANCE.isInitialized()) {
            if (Support.INSTANCE.refreshRequest(ticketId, this.context)) {
                Log.d(TAG, "ZendeskWrapper handleTicketUpdate: refreshed ticket view");
                return true;
            } else {
                Log.d(TAG, "ZendeskWrapper handleTicketUpdate: show a notification");
                return false;
            }
        } else {
            Log.d(TAG, "ZendeskWrapper handleTicketUpdate: support not initialized");
            return false;
        }
    }

    // ===========================================================
    // PUBLIC
    // ===========================================================

    public String getSDKVersion() {
        return "5.1.2";
    }

    public String getPluginVersion() {
        return "1.0.0";
    }

    public void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;
    }

    public void login(HashMap params) {
        Log.i(TAG, "ZendeskWrapper login");
        String email = params.containsKey("email") ? params.get("email").toString() : null;
        String name = params.containsKey("name") ? params.get("name").toString() : null;
        if (params.containsKey("disableTicketCreation")) {
            // Any value whose string form is not "true" (ignoring case) turns ticket creation back
            // on; an absent key leaves the earlier setting.
            disableTicketCreation = params.get("disableTicketCreation").toString().equalsIgnoreCase("true");
            Log.i(TAG,
                    "Zendesk ticket creation " + (disableTicketCreation ? "disabled" : "enabled"));
        }

        // The configuration is rebuilt only when userId is given, so the user custom field picks
        // up the new id.
        if (params.containsKey("userId")) {
            userID = params.get("userId").toString();
            updateConfiguration();
        }
    }

    public void logout(HashMap params) {
        Log.i(TAG, "ZendeskWrapper logout");
    }

    public void showFAQs(HashMap params) {
        Log.i(TAG, "ZendeskWrapper showFAQs");
        // Copies the shared list so that adding the article screen's config does not alter
        // configurations itself.
        List<Configuration> articleConfiguration = new ArrayList<>(configurations);
        articleConfiguration.add(ViewArticleActivity.builder()
                .withContactUsButtonVisible(!disableTicketCreation)
                .config());
        HelpCenterActivity.builder()
                .withArticlesForCategoryIds(category)
                .withContactUsButtonVisible(!disableTicketCreation)
                .withShowConversationsMenuButton(!disableTicketCreation)
                .show(PluginLifeCycleListeners.getActivity(), articleConfiguration);
    }

    public void showFAQSection(String sectionId, HashMap params) {
        Log.i(TAG, "ZendeskWrapper showFAQSection");
        List<Configuration> articleConfiguration = new ArrayList<>(configurations);
        articleConfiguration.add(ViewArticleActivity.builder()
                .withContactUsButtonVisible(!disableTicketCreation)
                .config());
        HelpCenterActivity.builder()
                .withArticlesForSectionIds(Long.parseLong(sectionId))
                .withContactUsButtonVisible(!disableTicketCreation)
                .withShowConversationsMenuButton(!disableTicketCreation)
                .show(PluginLifeCycleListeners.getActivity(), articleConfiguration);
    }

    public void showSingleFAQ(String articleId, HashMap params) {
        Log.i(TAG, "ZendeskWrapper showSingleFAQ");
        ViewArticleActivity.builder(Long.parseLong(articleId))
                .withContactUsButtonVisible(!disableTicketCreation)
                .show(PluginLifeCycleListeners.getActivity(), configurations);
    }

    public void showConversation(HashMap params) {
        Log.i(TAG, "ZendeskWrapper showConversation");
        RequestListActivity.builder()
                .withContactUsButtonVisible(!disableTicketCreation)
                .show(PluginLifeCycleListeners.getActivity(), configurations);
    }

    public int getNotificationCount() {
        Log.i(TAG, "ZendeskWrapper getNotificationCount");
        // The fetch is asynchronous, so the returned value comes from the previous completed
        // fetch; the first call returns 0.
        getNotificationCountFromRemote(false);
        return notificationCount;
    }

    public void getNotificationCountFromRemote(boolean isCallBack) {
        Support.INSTANCE.provider().requestProvider().getUpdatesForDevice(new ZendeskCallback<RequestUpdates>() {
            @Override
            public void onSuccess(RequestUpdates requestUpdates) {
                int newCount = 0;
                if (requestUpdates.hasUpdatedRequests()) {
                    // Sums the update counts across requests; for example, two requests with 2 and
                    // 3 updates give 5.
                    for (String key : requestUpdates.getRequestUpdates().keySet()) {
                        Log.d(TAG, String.format("Request %s has %d updates", key, requestUpdates.getRequestUpdates().get(key)));
                        newCount += requestUpdates.getRequestUpdates().get(key);
                    }
                    Log.d(TAG, String.format("ZendeskWrapper total notifications = %d", newCount));
                } else {
                    Log.d(TAG, String.format("ZendeskWrapper no request updates"));
                }
                // Stays 0 when there are no updated requests, which clears any earlier count.
                notificationCount = newCount;


                if (isCallBack) {
                    // A count of 5 yields {"count":5}; Locale.US keeps the digits in ASCII.
                    String msg = String.format(Locale.US, "{\"count\":%d}", newCount);
                    PluginWrapper.onResult(supportRef, 0, "getNotificationCountFromRemote", "Zendesk succeeded to get Notification Count", msg);
                }
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                Log.d(TAG, "ZendeskWrapper failed to get notification count. " + errorResponse.toString());
                if (isCallBack) {
                    // A failure reports status 1 with an empty JSON object; the cached count is
                    // left unchanged.
                    PluginWrapper.onResult(supportRef, 1, "getNotificationCountFromRemote", "Zendesk failed to get Notification Count", "{}");
                }
            }
        });

    }

    /**
     * This no-argument form always reports the result back to the game, unlike the fetches made
     * from onCreate and getNotificationCount.
     */
    public void getNotificationCountFromRemote() {
        getNotificationCountFromRemote(true);
    }

    // ===========================================================
    // PUBLIC - Inherit
    // ===========================================================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.i(TAG, "ZendeskWrapper onCreate");
        // Set first so that a token arriving during the steps below can be registered.
        isInited = true;
        if (debug) {
            Logger.setLoggable(true);
        }

        // Zendesk must be initialized and given an identity before Support.init;
        // updateConfiguration then reads the context to get app details.
        Zendesk.INSTANCE.init(context, domain, appId, clientId);
        AnonymousIdentity identity = new AnonymousIdentity();
        Zendesk.INSTANCE.setIdentity(identity);
        Support.INSTANCE.init(Zendesk.INSTANCE);
        updateConfiguration();
        registerDeviceToken();
        getNotificationCountFromRemote(false);
    }

    private void updateConfiguration() {
        // Falls back to "unknown" when no user id has been set or it is empty.
        String user = TextUtils.isEmpty(userID) ? "unknown" : userID;
        String name = getGameName();
        String version = getGameVersion();
        String device = String.format("%s, %s", getDeviceName(), getAndroidVersion());

        List<CustomField> customFields = new ArrayList<>();
        // Four ticket custom fields with fixed numeric ids carry the user id, app label, version
        // string and device string.
        customFields.add(new CustomField(17911893780889L, user));
        customFields.add(new CustomField(17975321296793L, name));
        customFields.add(new CustomField(17975453509017L, version));
        customFields.add(new CustomField(17975529816857L, device));

        // The tag is the app label in lower case, sent along with "android".
        String tag = getGameName().toLowerCase();
        Configuration requestConfiguration = RequestActivity.builder()
                .withTags(tag, "android")
                .withCustomFields(customFields)
                .config();
        // Replaces the whole list, so any earlier configuration is dropped.
        configurations = new ArrayList<>(Arrays.asList(requestConfiguration));
        Log.i(TAG, String.format(
                "ZendeskWrapper updateConfiguration: user = %s, name = %s, version = %s, device = %s",
                userID, name, version, device));
    }

    private String getGameName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    private String getGameVersion() {
        String versionName = "unknown";
        String versionCode;
        try {
            PackageInfo pInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pInfo.versionName;
            int versionNumber = pInfo.versionCode;
            versionCode = Integer.toString(versionNumber);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionCode = "-";
        }
        // This yields, for example, "1.2.0 (45)"; if the package lookup fails, it yields "unknown
        // (-)".
        return String.format("%s (%s)", versionName, versionCode);
    }

    private String getAndroidVersion() {
        // Release builds report the codename "REL" and use the release string, giving output such
        // as "Android 14 (API 34)".
        String phoneVersion = Build.VERSION.CODENAME.equals("REL") ? Build.VERSION.RELEASE : Build.VERSION.CODENAME;
        int apiLevel = Build.VERSION.SDK_INT;
        return String.format("Android %s (API %s)", phoneVersion, apiLevel);
    }

    private String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        // Avoids repeating the maker: manufacturer "Acme" with model "Acme X1" gives "Acme X1",
        // while model "X1" gives "Acme X1".
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return StringUtils.capitalize(model);
        } else {
            return StringUtils.capitalize(manufacturer) + " " + model;
        }
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onResume() {
        Log.i(TAG, "ZendeskWrapper onResume");
        // On a tap, the intent carries the message data extras added by
        // ZendeskFirebaseMessagingService.sendNotification.
        Intent intent = PluginLifeCycleListeners.getActivity().getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(TICKET_ID_KEY)) {
            String ticketId = extras.getString(TICKET_ID_KEY);
            Log.i(TAG, String.format("Intent extras has a %s (%s), launching Zendesk and removing extra", TICKET_ID_KEY, ticketId));
            // Removing the extra stops a later resume with the same intent from posting the ticket
            // again.
            intent.removeExtra(TICKET_ID_KEY);
            // The event is posted to the game once configDeveloperInfo has run; if it already has,
            // it is posted immediately.
            runOnConfig(() -> PlatformActivity.postNotificationJava("zendeskLaunchWithTicket", ticketId));
        }
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning false leaves the result for other handlers.
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public boolean onBackPressed() {
        // Returning false leaves back-press handling to others.
        return false;
    }

}
