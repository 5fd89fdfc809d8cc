/* Stand-in for the viewability SDK's event types (see MoatFactory). */
package com.moat.analytics.mobile;

public enum MoatAdEventType {
    AD_EVT_COMPLETE
}
