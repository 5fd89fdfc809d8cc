/*
 * Builds the manifest request body as JSON text each time toString is called. It combines the app
 * and session ids set on the object with the package name from the context and the app, device and
 * location details read from PelmeVexService statics.
 */
package com.pelmevex.android.service.manifest;

import android.content.Context;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.core.Logger;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The body of the manifest request: the app, the session, and the device details that the service
 * recorded at device-init (JSON).
 */
public class ManifestRequest {

    private final Context context;
    private String sessionId;
    private String applicationId;

    public ManifestRequest(Context context) {
        this.context = context;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    @Override
    public String toString() {
        // org.json's put removes a key whose value is null, so an unset app or session id is left
        // out of the body rather than sent as null.
        JSONObject json = new JSONObject();
        try {
            json.put("app_id", applicationId);
            json.put("session_id", sessionId);
            json.put("package", context.getPackageName());
            json.put("app_name", PelmeVexService.getAppLabel());
            json.put("app_version", PelmeVexService.getVersionName());
            json.put("device", new JSONObject(PelmeVexService.getDeviceInfo()));
            json.put("device_type", PelmeVexService.getDeviceType());
            json.put("screen", PelmeVexService.getScreenSize());
            json.put("orientation", PelmeVexService.getOrientation());
            json.put("ip", PelmeVexService.getLocalIpAddress());
            json.put("ua", PelmeVexService.getUserAgent());
            json.put("tracking", PelmeVexService.isAdTrackingEnabled());
            json.put("test", PelmeVexService.isTestMode());
            json.put("lat", PelmeVexService.getLatitude());
            json.put("lon", PelmeVexService.getLongitude());
            Map<String, String> features = PelmeVexService.getFeatures();
            // Features and targeting are added only when the service has them.
            if (features != null) {
                json.put("features", new JSONObject(features));
            }
            Map<String, String> targeting = PelmeVexService.getTargeting();
            if (targeting != null) {
                json.put("targeting", new JSONObject(targeting));
            }
        } catch (JSONException e) {
            Logger.debug("manifest request", e);
        }
        return json.toString();
    }
}
