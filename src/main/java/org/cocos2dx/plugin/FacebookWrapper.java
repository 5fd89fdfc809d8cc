package org.cocos2dx.plugin;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wrapper class between C++ and Facebook's app events
 */
public class FacebookWrapper {

    protected static final String TAG = "FacebookWrapper";

    private static FacebookWrapper mAdapter = null;

    private static AnalyticsFacebook analyticsRef = null;
    private AppEventsLogger logger = null;

    private boolean debug = false;

    protected FacebookWrapper() {
    }

    /**
     * The app-events logger is made with the first context given; later calls are ignored.
     */
    public void setPluginContext(Context context) {
        if (logger == null) {
            logger = AppEventsLogger.newLogger(context);
        }
    }

    public void setAnalyticsRef(AnalyticsFacebook ref) {
        analyticsRef = ref;
    }

    public static FacebookWrapper getSharedWrapper() {
        if (mAdapter == null) {
            mAdapter = new FacebookWrapper();
        }
        return mAdapter;
    }

    public void configDeveloperInfo(Hashtable<String, String> info) {
    }

    public void logEvent(String eventId) {
        logger.logEvent(eventId);
    }

    /**
     * The same keys as OmniataWrapper.logIAP: Param2 the product id, Param4 the amount, Param5
     * the currency code. A missing value or an unknown currency drops the purchase.
     */
    public void logIAP(JSONObject json) {
        Bundle params = new Bundle();
        try {
            params.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, json.getString("Param2"));
            logger.logPurchase(BigDecimal.valueOf(json.getDouble("Param4")),
                    Currency.getInstance(json.getString("Param5")), params);
        } catch (JSONException | IllegalArgumentException e) {
            Log.e(TAG, "FacebookWrapper.logIAP() dropped the purchase", e);
        }
    }

    public void setDebugMode(boolean debugMode) {
        this.debug = debugMode;
    }

    public String getSDKVersion() {
        return "4.0";
    }

    public String getPluginVersion() {
        return "0.1";
    }
}
