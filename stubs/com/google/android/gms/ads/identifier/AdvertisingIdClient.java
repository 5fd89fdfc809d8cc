/*
 * Stand-in for Google Play services' advertising id client (a device service). No Play services
 * run here: unless the host has set an id, it answers GooglePlayServicesNotAvailableException.
 */
package com.google.android.gms.ads.identifier;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

public class AdvertisingIdClient {

    private static String deviceAdvertisingId = null;
    private static boolean limitAdTracking = false;

    public static final class Info {
        private final String id;

        public Info(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }

    /** The device's side: the id that Play services would hold. */
    public static void setDeviceAdvertisingId(String id) {
        deviceAdvertisingId = id;
    }

    /** The device's side: the user's choice to limit ad tracking. */
    public static void setLimitAdTrackingEnabled(boolean enabled) {
        limitAdTracking = enabled;
    }

    public static Info getAdvertisingIdInfo(Context context)
            throws IOException, GooglePlayServicesNotAvailableException, GooglePlayServicesRepairableException {
        if (deviceAdvertisingId == null) {
            throw new GooglePlayServicesNotAvailableException();
        }
        return new Info(deviceAdvertisingId);
    }
}
