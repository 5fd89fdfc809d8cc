/*
 * Single shared bridge from the native side to the Omniata SDK for events, revenue, channel
 * messages and push notifications. configDeveloperInfo stores apiKey, userId and org and then runs
 * start. start initializes the SDK, sets the static isInited flag and passes on the Firebase push
 * token, so push is only enabled once initialization has happened. logEvent and logIAP turn string
 * or JSON input into Omniata events. getChannelMessages reports its asynchronous result to the
 * stored AnalyticsOmniata reference through PluginWrapper.onResult. setPluginContext must run
 * before start, because start hands the stored context to Omniata.initialize.
 */
package org.cocos2dx.plugin;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.omniata.android.sdk.Omniata;
import com.omniata.android.sdk.OmniataChannelResponseHandler;

import java.util.Hashtable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class between C++ and the Omniata plugin
 */
public class OmniataWrapper implements InterfaceLifeCycle {

    protected static final String TAG = "OmniataWrapper";

    /**
     * Created on the first getSharedWrapper call and returned by every later call.
     */
    private static OmniataWrapper mAdapter = null;
    /**
     * Static, so it records whether start has run on any instance; registerDeviceToken checks it
     * before enabling push.
     */
    private static boolean isInited = false;

    /**
     * Static and read by the channel-message handler only when a response arrives, so results go
     * to whichever reference was set last, not the one set when the request was made.
     */
    private static AnalyticsOmniata analyticsRef = null;
    private Context context = null;

    public String apiKey;
    public String userId;
    public String org;
    /**
     * Last push token received; it is kept even before initialization so that
     * enablePushNotification can send it later.
     */
    public String token;

    private boolean debug = false;

    /**
     * Constructor, not accessible.
     */
    protected OmniataWrapper() {
    }

    /**
     * Set the context to be used for Omniata.
     *
     * @param context The context needed by Omniata.
     */
    public void setPluginContext(Context context) {
        // Only the first call that finds no stored context records it and registers with the
        // lifecycle registry; later calls change nothing.
        if (this.context == null) {
            this.context = context;
            PluginLifeCycleListeners.registerPlugin(this);
        }
    }

    /**
     * Set the AnalyticsOmniata, used for callbacks.
     *
     * @param ref the plugin that receives the results
     */
    public void setAnalyticsRef(AnalyticsOmniata ref) {
        analyticsRef = ref;
    }

    /**
     * Returns an instance of the Omniata wrapper, and create it if none has been
     * instantiated.
     *
     * @return An instance of the Omniata wrapper.
     */
    public static OmniataWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new OmniataWrapper();
        }
        return mAdapter;
    }

    public void configDeveloperInfo(Hashtable<String, String> info) {
        // A missing key leaves its field null, and start passes that null to Omniata.initialize
        // unchanged.
        apiKey = info.get("apiKey");
        userId = info.get("userId");
        org = info.get("org");
        start();
    }

    /**
     * apiKey, userId and org must be assigned before this call, as they are read here; isInited
     * then allows tokens to be forwarded, and the device's push token is handed on.
     */
    public void start() {
        Log.i(TAG, "OmniataWrapper.start()");
        Omniata.initialize(context, apiKey, userId, org);
        isInited = true;
        // Runs after isInited is set so that registerDeviceToken goes on to enable push; it
        // replaces any token stored earlier.
        registerDeviceToken(context, FirebaseInstanceId.getInstance().getToken());
    }

    /**
     * Stores the token first; before start has run nothing else happens, and start later replaces
     * it with the Firebase token.
     */
    public void registerDeviceToken(Context appContext, String deviceToken) {
        token = deviceToken;
        if (isInited)
            enablePushNotification();
    }

    public void startSession() {
        // Not used
    }

    public void stopSession() {
        // Not used
    }

    public void logEvent(String eventId) {
        // Not used
    }

    /**
     * Starts from the JSON in the data entry if it parses, otherwise from an empty object, then
     * overwrites st1 to st3 with their non-empty strings and l and v with their integer values.
     * For example, data {"st1":"a","x":1} with st1=b and l=3 tracks {"st1":"b","x":1,"l":3}.
     */
    public void logEvent(String eventId, Hashtable<String, String> params) {
        Log.i(TAG, "OmniataWrapper.logEvent()");
        JSONObject json = new JSONObject();

        // Maybe set already defined JSONObject
        String dataStr = params.get("data");
        if (dataStr != null) {
            try {
                // Invalid data text leaves json as the empty object, so the event is still tracked
                // with only the overriding keys.
                json = new JSONObject(dataStr);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // If other params set, overwrite data JSONObject
        String st1 = params.get("st1"), st2 = params.get("st2"), st3 = params.get("st3");
        String l = params.get("l"), v = params.get("v");

        if (st1 != null && !st1.isEmpty()) {
            try {
                json.put("st1", st1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (st2 != null && !st2.isEmpty()) {
            try {
                json.put("st2", st2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (st3 != null && !st3.isEmpty()) {
            try {
                json.put("st3", st3);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (l != null && !l.isEmpty())
            try {
                // A non-numeric l such as 2.5 or abc throws NumberFormatException and is skipped,
                // leaving any l that came from data in place.
                json.put("l", Integer.parseInt(l));
            } catch (JSONException | NumberFormatException e2) {
                e2.printStackTrace();
            }

        if (v != null && !v.isEmpty())
            try {
                json.put("v", Integer.parseInt(v));
            } catch (JSONException | NumberFormatException e2) {
                e2.printStackTrace();
            }

        Omniata.track(eventId, json);
    }

    /**
     * Takes the product id from Param2, the amount from Param4, the currency from Param5 and extra
     * data as JSON text from Param7.
     */
    public void logIAP(JSONObject json) {
        Log.i(TAG, "OmniataWrapper.logIAP()");
        System.out.println(json.toString());

        double value = 0.0;
        String productId = "";
        String cart = "";
        String currency = "";
        JSONObject extra_json = null;

        // Each getter throws if its key is missing or cannot be converted, including Param1,
        // Param3 and Param6, whose values are not kept; the method then returns without tracking
        // revenue.
        try {
        	json.getInt("Param1");
        	productId = json.getString("Param2");
        	json.getInt("Param3");
        	value = json.getDouble("Param4");
            currency = json.getString("Param5");
        	json.getString("Param6");
        	cart = json.getString("Param7");

        } catch (JSONException e1) {
            System.err.println("No value parameter! Breaking!");
            e1.printStackTrace();
            return;
        }

        try {
            // If Param7 is not valid JSON, extra_json stays null and is passed to trackRevenue as
            // null; otherwise sku is added with the product id.
            extra_json = new JSONObject(cart);
            extra_json.put("sku", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Omniata.trackRevenue(value, currency, extra_json);
    }

    public void getChannelMessages(float retrieveHidden) {
        Log.i(TAG, "OmniataWrapper.getChannelMessages()");
        // Math.round rounds halves up, so 0.4 gives 0 and 0.5 gives 1.
        int show = Math.round(retrieveHidden);
        OmniataChannelResponseHandler handler = new OmniataChannelResponseHandler() {

            // Failure reports status 1 with a fixed error JSON; success reports status 0 with the
            // array's JSON text.
            @Override
            public void onError(int channel, Exception exception) {
                super.onError(channel, exception);
                PluginWrapper.onResult(analyticsRef, 1, "getChannelMessages", "getChannelMessages failure", "{\"error\": \"error\" }");
            }

            @Override
            public void onSuccess(int channel, JSONArray json) {
                super.onSuccess(channel, json);
                PluginWrapper.onResult(analyticsRef, 0, "getChannelMessages", "getChannelMessages success", json.toString());
            }
        };
        Omniata.loadChannelMessages(show, handler);
    }

    public void enablePushNotification() {
        Log.i(TAG, "OmniataWrapper.enablePushNotification()");
        // Without a token nothing is sent, so a call before any token has arrived has no effect.
        if (token != null)
            Omniata.enablePushNotifications(token);
    }

    public void disablePushNotification() {
        Log.i(TAG, "OmniataWrapper.disablePushNotification()");
        Omniata.disablePushNotifications();
    }

    public void trackLoadEvent(String dataStr) {
        Log.i(TAG, "OmniataWrapper.trackLoadEvent()");
        try {
            // Text that is not a JSON object is logged and nothing is tracked.
            Omniata.trackLoad(new JSONObject(dataStr));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void trackAdvertiserID(String dataStr) {
        Log.i(TAG, "OmniataWrapper.trackAdvertiserID()");

        try {
            JSONObject json = new JSONObject(dataStr);
            // Adds track_tool to the caller's data, replacing any existing value, before sending.
            json.put("track_tool", "omniata_android_sdk");
            Omniata.trackAdvertiserId(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUserIdentifier(String userId) {
        // Omniata.setUserId is called only when no id was held yet (newUser true) or when the id
        // differs. For example, with a held: calling with a does nothing, while calling with b
        // calls setUserId(b, false).
        boolean newUser = this.userId == null;
        if (newUser || !userId.equals(this.userId)) {
            this.userId = userId;
            Omniata.setUserId(userId, newUser);
        }
    }


    /**
     * Implementation of the InterfaceLifeCycle methods
     */
    public void onCreate(android.os.Bundle bundle) {
        // Unused

    }

    /**
     * These callbacks run only if the wrapper is added to a per-callback set in
     * PluginLifeCycleListeners; setPluginContext only puts it in the plugins set.
     */
    public void onStart() {
        // Unused

    }

    public void onStop() {
        // Unused

    }

    public void onPause() {
        // Unused

    }

    public void onResume() {
        // Unused

    }

    public void onRestart() {
        // Unused

    }

    public void onDestroy() {
        // Unused

    }

    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Unused

        return false;
    }

    public boolean onBackPressed() {
        // Unused

        return false;
    }

    public void onSaveInstanceState(Bundle bundle) {
        // Unused
    }

    public void setDebugMode(boolean debugMode) {
        this.debug = debugMode;
    }

    public String getSDKVersion() {
        return "1.1";
    }

    public String getPluginVersion() {
        return "0.1";
    }

}
