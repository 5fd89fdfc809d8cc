/*
 * Keeps the Crittercism state in one shared instance: the app key from configDeveloperInfo, a
 * static init flag and the crash plugin reference. setPluginContext must run before onCreate,
 * because onCreate reads the stored context when it calls Crittercism.initialize.
 * configDeveloperInfo calls onCreate directly, so initialization can run both from there and from
 * the lifecycle listener. Breadcrumbs are dropped until init has happened, while user metadata
 * goes to the SDK without that check.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.crittercism.app.Crittercism;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that holds the Crittercism app key and starts the SDK from the activity's
 * onCreate lifecycle callback, or from configDeveloperInfo for a plugin made after it.
 */
public class CrittercismWrapper implements InterfaceLifeCycle  {
    protected static final String TAG = "CrittercismWrapper";
    private Context context;
    /**
     * Created on the first getSharedWrapper call and returned on every later call.
     */
    private static CrittercismWrapper mAdapter = null;
    public String appID;
    private boolean debug = false;
    /**
     * Static and set only in onCreate; leaveBreadcrumb checks it before calling the SDK.
     */
    private static boolean isInited = false;
    private static CrashReportingCrittercism cRef = null;
    
    protected CrittercismWrapper() {}
    
    public void setPluginContext(Context context) {
        // Only the first context is kept, and registration happens only on that call, so building
        // more plugins does not add this listener again.
        if (this.context == null) {
            this.context = context;
            PluginLifeCycleListeners.registerPlugin(this);
            PluginLifeCycleListeners.addOnCreateListener(this);
        }
    }
    
    public void setCrashRef(CrashReportingCrittercism ref) {
        cRef = ref;
    }
    
    public static CrittercismWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new CrittercismWrapper();
        }
        return mAdapter;
    }
    
    public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
        // A missing AppKey leaves appID unchanged, which is null if it was never set, and onCreate
        // below still runs with that value.
        if (null != cpInfo.get("AppKey")) {
            appID = cpInfo.get("AppKey");
            Log.i(TAG, "init AppInfo AppKey:" + appID);
        }
        // Starts the SDK right away with the key just read, instead of waiting for a lifecycle
        // callback.
        onCreate(PluginLifeCycleListeners.getSavedInstanceState());
    }
    
    public void leaveBreadcrumb(String breadcrumb) {
        if (isInited) {
            Crittercism.leaveBreadcrumb(breadcrumb);
        }
    }
    
    public void setUserMetadata(String key, String value) {
        JSONObject json = new JSONObject();
        // Keys "username" and "id" in any letter case set the user name. Any other key is sent as
        // a one-entry object, e.g. ("level", "5") becomes {"level":"5"}.
        if (key.equalsIgnoreCase("username") || key.equalsIgnoreCase("id")) {
            Crittercism.setUsername(value);
        } else {
            try {
                json.put(key, value);
            } catch (JSONException e) {
                Log.i(TAG, "Problem setting meta data");
                e.printStackTrace();
            }
            Crittercism.setMetadata(json);
        }
    }
    
    public void setDebugMode(boolean isDebugMode) {
        debug = isDebugMode;
    }
    
    public String getSDKVersion() {
        return "4.8.1";
    }
    
    public String getPluginVersion() {
        return "1.0.0";
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onRestart() {
    }

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // init Crittercism
        Crittercism.initialize(context.getApplicationContext(), appID);
        // The flag is set again on repeat calls, and nothing here ever clears it.
        isInited = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
}
