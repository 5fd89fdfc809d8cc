/* Stand-in for the viewability SDK's event (see MoatFactory). */
package com.moat.analytics.mobile;

public class MoatAdEvent {

    private final MoatAdEventType type;

    public MoatAdEvent(MoatAdEventType type) {
        this.type = type;
    }

    public MoatAdEventType getType() {
        return type;
    }
}
