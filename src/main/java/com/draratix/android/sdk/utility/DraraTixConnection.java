/*
 * Labels the device's active network for backend requests as "wifi", "mobile" or "none". It does
 * this through a lazily created singleton that holds no state, and the context is passed in on
 * each call.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The device's connection, as the backend wants it labelled.
 */
public final class DraraTixConnection {
    private static DraraTixConnection instance;

    public static synchronized DraraTixConnection getInstance() {
        if (instance == null) {
            instance = new DraraTixConnection();
        }
        return instance;
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public String getConnectionTypeForRequest(Context context) {
        final ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo network = manager.getActiveNetworkInfo();
        // No active network, or one that is not connected, counts as "none".
        if (network == null || !network.isConnected()) {
            return "none";
        }
        // Any network type other than Wi-Fi is labelled "mobile".
        return network.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
    }
}
