/*
 * Bridges a Cocos2d-x plugin layer to the Helpshift support SDK on Android. A single shared
 * instance from getSharedWrapper receives a context through setPluginContext, which registers it
 * for lifecycle callbacks. onCreate then installs the SDK from the public apiKey, domain, appId
 * and defaultOptions fields, so these must be set before that callback runs. Login, push handling,
 * breadcrumbs and help screens forward to Core and Support, and token registration waits on the
 * static isInited flag. The remote notification count is reported asynchronously through
 * PluginWrapper.onResult against the SupportHelpshift reference stored by setSupportRef.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.helpshift.All;
import com.helpshift.Core;
import com.helpshift.exceptions.InstallException;
import com.helpshift.support.Support;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HelpshiftWrapper implements InterfaceLifeCycle{

    /**
     * Static, so one successful install is seen by every instance; registerDeviceToken checks it
     * before calling the SDK.
     */
    private static boolean isInited = false;
    private static HelpshiftWrapper mAdapter = null;
    /**
     * Static even though setSupportRef assigns it through an instance; both notification count
     * handlers pass it to PluginWrapper.onResult as the result target.
     */
    private static SupportHelpshift supportRef;
    private Context context;

    private boolean debug = false;
    protected static final String TAG = "HelpshiftWrapper";

    public String domain;
    public String appId;
    public String apiKey;
    /**
     * Optional push token that onCreate registers straight after install when it is non-null.
     */
    public String token;
    /**
     * Raw map passed unchanged as the options argument of Core.install.
     */
    public HashMap defaultOptions;
    protected HelpshiftWrapper() {
    }


    public void setPluginContext(Context ctx){
        // Only the first context is kept, so repeated calls neither replace it nor register this
        // plugin with PluginLifeCycleListeners a second time.
        if(context != null){
            return;
        }
        context = ctx;
        // Registers this object for lifecycle callbacks, including the onCreate below that
        // installs the SDK.
        PluginLifeCycleListeners.registerPlugin(this);
        PluginLifeCycleListeners.addOnCreateListener(this);
    }

    /**************************************************************************
     *  Share Functions
     **************************************************************************/

    public void setSupportRef(SupportHelpshift supportHelpshift) {
        this.supportRef = supportHelpshift;
    }
    /**
     * Returns the singleton for the wrapper
     *
     * @return Returns a singleton for the wrapper
     */
    public static HelpshiftWrapper getSharedWrapper() {
        // Created lazily on first request; the protected constructor makes this the way outside
        // callers obtain the instance.
        if (mAdapter == null) {
            mAdapter = new HelpshiftWrapper();
        }
        return mAdapter;
    }
    public void registerDeviceToken(Context context, String token) {
        // Ignored until onCreate has installed the SDK, and ignored when the token is null.
        if (isInited && token != null) {
            Core.registerDeviceToken(context, token);
        }
    }
    public void handlePush(FirebaseMessagingService service, RemoteMessage remoteMessage) {
        // Only messages whose data has origin "helpshift" reach the SDK, and they are handled with
        // the stored plugin context rather than the service.
        Map<String,String> data = remoteMessage.getData();
        String origin = data.get("origin");
        if (origin != null && origin.equals("helpshift")) {
            Core.handlePush(context, data);
        }
    }

    /**
     * email and name are optional, but without a userId key the method does nothing beyond logging
     * the email.
     */
    public void login(HashMap params) {
        String email=null, name=null;
        if(params.containsKey("email")) {
            email = params.get("email").toString();
            Log.i(TAG, email);
        }
        if(params.containsKey("name")) {
            name = params.get("name").toString();
        }
        if(params.containsKey("userId")) {
            final String userId = params.get("userId").toString();
            Support.setUserIdentifier(userId);
            // Copied into final locals so the main-thread Runnable can capture them.
            final String fName = name;
            final  String fEmail = email;
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    Core.login(userId,fName,fEmail);
                }
            });

            // After login the current Firebase token is registered; this is skipped when the token
            // is null or the SDK is not installed.
            String token = FirebaseInstanceId.getInstance().getToken();
            registerDeviceToken(context, token);

        }

    }

    public void logout(HashMap params) {
        Log.i(TAG, "HelpshiftWrapper logout");
        Core.logout();
    }

    public void leaveBreadCrumb(String breadcrumb) {
        Log.i(TAG, "HelpshiftWrapper leaveBreadCrumb");
        Support.leaveBreadCrumb(breadcrumb);
    }

    public void showFAQs(HashMap configMap) {
        Log.i(TAG, "HelpshiftWrapper showFAQs");
        Support.showFAQs(PluginLifeCycleListeners.getActivity(), configMap);
    }

    public void showFAQSection(String sectionId, HashMap configMap) {
        Log.i(TAG, "HelpshiftWrapper showFAQSection");
        Support.showFAQSection(PluginLifeCycleListeners.getActivity(), sectionId, configMap);
    }

    public void showSingleFAQ(String faqId, HashMap configMap) {
        Log.i(TAG, "HelpshiftWrapper showSingleFAQ");
        Support.showSingleFAQ(PluginLifeCycleListeners.getActivity(), faqId, configMap);
    }

    public void showConversation(HashMap configMap) {
        Log.i(TAG, "HelpshiftWrapper showConversation");
        Support.showConversation(PluginLifeCycleListeners.getActivity(), configMap);
    }

    public void showDynamicForm(String formName, List tags, HashMap configMap) {
        Log.i(TAG, "HelpshiftWrapper showDynamicForm");
    }

    public int getNotificationCount() {
        Log.i(TAG, "HelpshiftWrapper getNotificationCount");
        return Support.getNotificationCount();
    }

    public void getNotificationCountFromRemote() {
        Log.i(TAG, "HelpshiftWrapper getNotificationCountFromRemote");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {

                // The first handler receives a successful count and the second receives the
                // failure.
                Support.getNotificationCount(new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        // The notification count comes in message.obj
                        Bundle bundle = (Bundle) message.obj;
                        // The count arrives as "value" in the Bundle; for example, 3 becomes ret
                        // {"count":3}, which is reported with status 0.
                        Integer notificationCount = bundle.getInt("value");
                        // Checks if the data is from local cache or server.
                        Boolean isData = bundle.getBoolean("cache");
                        if (isData) Log.d("Notification Count", "local" + notificationCount);
                        else Log.d("Notification Count", "server" + notificationCount);
                        // Locale.US keeps the number in ASCII digits, so the JSON stays parseable
                        // whatever the device locale.
                        String ret = String.format(java.util.Locale.US, "{\"count\":%d}", notificationCount);
                        PluginWrapper.onResult(supportRef, 0, "getNotificationCountFromRemote", "Helpshift succeeded to get Notification Count", ret);
                    }
                }, new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        super.handleMessage(message);
                        // A failure reports status 1 with an empty JSON object, so the caller
                        // always gets a result string.
                        PluginWrapper.onResult(supportRef, 1, "getNotificationCountFromRemote", "Helpshift failed to get Notification Count", "{}");
                    }
                });
            }
        });
    }

    /**************************************************************************
     *  Life Cycle
     **************************************************************************/

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Always returns false; this wrapper handles no activity results.
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        Log.i(TAG,"Helpshift onCreate");

        // Install Helpshift with the configured credentials and options.
        Core.init(All.getInstance());
        try {
            // Installs against the Application of the current activity, not the stored plugin
            // context.
            Core.install(PluginLifeCycleListeners.getActivity().getApplication(),
                    apiKey, domain, appId, defaultOptions);
            // Set only once install succeeds; after an InstallException it stays false.
            isInited = true;
        } catch (InstallException e) {
            Log.e(TAG, "invalid install credentials : ", e);
        }
        // Runs whether or not install succeeded, and it calls Core directly rather than
        // registerDeviceToken, so the isInited check does not apply here.
        if (token != null) {
            Core.registerDeviceToken(PluginLifeCycleListeners.getActivity(), token);
        }

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {

    }

    public String getPluginVersion() {
        // Fixed string; it does not come from the SDK.
        return "1.0.0";
    }

    public String getSDKVersion() {
        // Fixed string, not read from the Helpshift library at runtime.
        return "4.2.0";
    }

    /**************************************************************************
     *  Protocol Methods
     **************************************************************************/

    public void configDeveloperInfo(Hashtable<String,String> cpInfo){
    }

    public void setDebugMode(boolean debugMode){
        this.debug = debugMode;
    }

}
