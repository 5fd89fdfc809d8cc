package com.pelmevex.android;

import android.content.Context;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.pelmevex.android.service.core.Logger;

/**
 * Reads the device's advertising id from Google Play services. Tracking is on only with an id that
 * the user has not limited; when Play services cannot answer, the info holds a null id.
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
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(context);
            String id = info.getId();
            return new AdvertisingIdInfo(id, id != null && !info.isLimitAdTrackingEnabled());
        } catch (Exception e) {
            Logger.debug("advertising id unavailable", e);
            return new AdvertisingIdInfo(null, false);
        }
    }
}
