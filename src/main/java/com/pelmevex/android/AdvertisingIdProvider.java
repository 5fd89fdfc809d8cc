package com.pelmevex.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelmevex.android.service.core.Logger;

/**
 * Reads the device's advertising id from Google Play services. When Play services cannot answer,
 * the info holds a null id and tracking is off.
 */
public class AdvertisingIdProvider {

    public static class AdvertisingIdInfo {
        private final String id;
        private final boolean trackingEnabled;

        AdvertisingIdInfo(String id, boolean trackingEnabled) {
            this.id = id;
            this.trackingEnabled = trackingEnabled;
        }

        public String getId() {
            return id;
        }

        public boolean isTrackingEnabled() {
            return trackingEnabled;
        }
    }

    public static AdvertisingIdInfo getInfo(Context context) {
        try {
            String id = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
            return new AdvertisingIdInfo(id, id != null);
        } catch (Exception e) {
            Logger.debug("advertising id unavailable", e);
            return new AdvertisingIdInfo(null, false);
        }
    }
}
