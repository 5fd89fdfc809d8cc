/* Stand-in for the viewability SDK's event (see AdTrackerManager). */
package com.tracking.ads.video.sdk;

public class AdTrackerEvent {

    private final AdTrackerEventType type;

    public AdTrackerEvent(AdTrackerEventType type) {
        this.type = type;
    }

    public AdTrackerEventType getType() {
        return type;
    }
}
