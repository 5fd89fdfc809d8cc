package com.pelmevex.android;

import android.content.Context;

/**
 * The service's first try at a device id: the advertising id, read once. read returns false when
 * none is available.
 */
public class DeviceIdReader {

    private String deviceId;
    private boolean trackingEnabled;

    public boolean read(Context context) {
        AdvertisingIdProvider.AdvertisingIdInfo info = AdvertisingIdProvider.getInfo(context);
        deviceId = info.getId();
        trackingEnabled = info.isTrackingEnabled();
        return deviceId != null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }
}
