package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics.ConsentType;

import java.util.EnumMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class between C++ and Firebase Analytics
 */
public class FirebaseWrapper {

    protected static final String TAG = "FirebaseWrapper";

    private static FirebaseWrapper mAdapter = null;

    private static AnalyticsFirebase analyticsRef = null;
    private Context context = null;

    private boolean debug = false;

    protected FirebaseWrapper() {
    }

    /**
     * Only the first non-null context is kept; later calls are ignored.
     */
    public void setPluginContext(Context context) {
        if (this.context == null) {
            this.context = context;
        }
    }

    public void setAnalyticsRef(AnalyticsFirebase ref) {
        analyticsRef = ref;
    }

    public static FirebaseWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new FirebaseWrapper();
        }
        return mAdapter;
    }

    private FirebaseAnalytics analytics() {
        return FirebaseAnalytics.getInstance(context);
    }

    public void configDeveloperInfo(Hashtable<String, String> info) {
    }

    /**
     * Each parameter goes into the event's Bundle as a string.
     */
    public void logEvent(String eventId, Hashtable<String, String> params) {
        Bundle bundle = new Bundle();
        for (Map.Entry<String, String> param : params.entrySet()) {
            bundle.putString(param.getKey(), param.getValue());
        }
        analytics().logEvent(eventId, bundle);
    }

    /**
     * The same keys as OmniataWrapper.logIAP: Param2 the product id, Param4 the amount, Param5
     * the currency. A missing value drops the purchase.
     */
    public void logIAP(JSONObject json) {
        Bundle bundle = new Bundle();
        try {
            bundle.putString(FirebaseAnalytics.Param.ITEM_ID, json.getString("Param2"));
            bundle.putDouble(FirebaseAnalytics.Param.VALUE, json.getDouble("Param4"));
            bundle.putString(FirebaseAnalytics.Param.CURRENCY, json.getString("Param5"));
        } catch (JSONException e) {
            Log.e(TAG, "FirebaseWrapper.logIAP() dropped the purchase", e);
            return;
        }
        analytics().logEvent(FirebaseAnalytics.Event.PURCHASE, bundle);
    }

    /**
     * The JSON object that OmniataWrapper.trackLoadEvent takes, sent as the app_open event.
     */
    public void trackLoadEvent(String dataStr) {
        logJson(FirebaseAnalytics.Event.APP_OPEN, dataStr);
    }

    /**
     * The JSON object that OmniataWrapper.trackAdvertiserID takes, sent as an advertiser_id event.
     */
    public void trackAdvertiserID(String dataStr) {
        logJson("advertiser_id", dataStr);
    }

    private void logJson(String eventName, String dataStr) {
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(dataStr);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                bundle.putString(key, json.getString(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "FirebaseWrapper: " + eventName + " not sent", e);
            return;
        }
        analytics().logEvent(eventName, bundle);
    }

    public void setUserIdentifier(String userId) {
        analytics().setUserId(userId);
    }

    /**
     * Each key names a consent type, case aside, and its boolean grants or denies it, e.g.
     * {"analytics_storage": true, "ad_storage": false}. Anything else sends nothing.
     */
    public void setConsent(String jsonData) {
        Map<ConsentType, ConsentStatus> consent = new EnumMap<ConsentType, ConsentStatus>(ConsentType.class);
        try {
            JSONObject json = new JSONObject(jsonData);
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                consent.put(ConsentType.valueOf(key.toUpperCase(Locale.ROOT)),
                        json.getBoolean(key) ? ConsentStatus.GRANTED : ConsentStatus.DENIED);
            }
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "FirebaseWrapper.setConsent() not sent", e);
            return;
        }
        analytics().setConsent(consent);
    }

    public void setDebugMode(boolean debugMode) {
        this.debug = debugMode;
    }

    public String getSDKVersion() {
        return "21.0";
    }

    public String getPluginVersion() {
        return "0.1";
    }
}
