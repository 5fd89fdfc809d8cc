/* Stand-in for the viewability SDK's event types (see AdTrackerManager). */
package com.tracking.ads.video.sdk;

public enum AdTrackerEventType {
    AD_EVT_COMPLETE
}
