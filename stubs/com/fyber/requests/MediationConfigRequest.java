/*
 * Stand-in for the mediation SDK's configuration request and its server (Fyber, an ad service).
 * The server answers, per adapter name, the configuration that the host has given it with serve;
 * each fetch is logged under the tag "MediationConfigRequest".
 */
package com.fyber.requests;

import android.app.Activity;
import android.util.Log;

import com.fyber.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public final class MediationConfigRequest {

    private static Map<String, Map<String, Object>> served = new HashMap<>();

    /** The config server's side: what it answers from now on, keyed by adapter name. */
    public static void serve(Map<String, Map<String, Object>> configuration) {
        served = new HashMap<>(configuration);
    }

    public static Future<Map<String, Map<String, Object>>> fetch(SdkConfig config, Activity activity) {
        Log.i("MediationConfigRequest", "fetch " + config.getAppId() + " " + config.getToken());
        return CompletableFuture.completedFuture(new HashMap<>(served));
    }
}
