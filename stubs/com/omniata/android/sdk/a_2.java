/*
 * Stand-in for the Omniata analytics SDK's entry class (an analytics service), under the
 * obfuscated name the game's code uses. It sends nothing: each call is written to the log under
 * the tag "Omniata". The service's side of channel messages is played by publishChannelMessages.
 */
package com.omniata.android.sdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class a_2 {

    private static final String TAG = "Omniata";
    private static final Map<Integer, JSONArray> channels = new HashMap<Integer, JSONArray>();

    /** The service holds these messages for the channel, for the next load. */
    public static void publishChannelMessages(int channel, JSONArray messages) {
        channels.put(channel, messages);
    }

    public static void a(Context context, String apiKey, String userId, String org) {
        Log.i(TAG, "initialize " + apiKey + " " + userId + " " + org);
    }

    public static void a(String eventType, JSONObject parameters) {
        Log.i(TAG, "track " + eventType + " " + parameters);
    }

    public static void a(double amount, String currency, JSONObject parameters) {
        Log.i(TAG, "trackRevenue " + amount + " " + currency + " " + parameters);
    }

    /** Loads the messages of a channel; a channel the service does not hold is an error. */
    public static void a(int channel, b_2 handler) {
        Log.i(TAG, "loadChannelMessages " + channel);
        JSONArray messages = channels.get(channel);
        if (messages == null) {
            handler.onError(channel, new IllegalArgumentException("No channel " + channel));
        } else {
            handler.onSuccess(channel, messages);
        }
    }

    public static void b(String pushToken) {
        Log.i(TAG, "enablePushNotifications " + pushToken);
    }

    public static void a() {
        Log.i(TAG, "disablePushNotifications");
    }

    public static void a(JSONObject parameters) {
        Log.i(TAG, "trackLoad " + parameters);
    }

    public static void b(JSONObject parameters) {
        Log.i(TAG, "trackAdvertiserId " + parameters);
    }

    public static void a(String userId, boolean newUser) {
        Log.i(TAG, "setUserId " + userId + " " + newUser);
    }
}
