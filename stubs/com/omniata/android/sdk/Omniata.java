/*
 * Stand-in for the Omniata analytics SDK's entry class (an analytics service). It sends nothing:
 * each call is written to the log under the tag "Omniata". The service's side of channel messages is played by publishChannelMessages.
 */
package com.omniata.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class Omniata {

    private static final String TAG = "Omniata";
    private static final Map<Integer, JSONArray> channels = new HashMap<Integer, JSONArray>();

    /** The service holds these messages for the channel, for the next load. */
    public static void publishChannelMessages(int channel, JSONArray messages) {
        channels.put(channel, messages);
    }

    public static void initialize(Context context, String apiKey, String userId, String org) {
        Log.i(TAG, "initialize " + apiKey + " " + userId + " " + org);
    }

    public static void track(String eventType, JSONObject parameters) {
        Log.i(TAG, "track " + eventType + " " + parameters);
    }

    public static void trackRevenue(double amount, String currency, JSONObject parameters) {
        Log.i(TAG, "trackRevenue " + amount + " " + currency + " " + parameters);
    }

    /** Loads the messages of a channel; a channel the service does not hold is an error. */
    public static void loadChannelMessages(int channel, OmniataChannelResponseHandler handler) {
        Log.i(TAG, "loadChannelMessages " + channel);
        JSONArray messages = channels.get(channel);
        if (messages == null) {
            handler.onError(channel, new IllegalArgumentException("No channel " + channel));
        } else {
            handler.onSuccess(channel, messages);
        }
    }

    public static void enablePushNotifications(String pushToken) {
        Log.i(TAG, "enablePushNotifications " + pushToken);
    }

    public static void disablePushNotifications() {
        Log.i(TAG, "disablePushNotifications");
    }

    public static void trackLoad(JSONObject parameters) {
        Log.i(TAG, "trackLoad " + parameters);
    }

    public static void trackAdvertiserId(JSONObject parameters) {
        Log.i(TAG, "trackAdvertiserId " + parameters);
    }

    public static void setUserId(String userId, boolean newUser) {
        Log.i(TAG, "setUserId " + userId + " " + newUser);
    }
}
