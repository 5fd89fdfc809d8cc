package com.pelmevex.android.analytics;

import com.pelmevex.android.controller.AdController;
import com.pelmevex.android.trackers.TrackerManager;
import com.pelmevex.android.workflow.AdState;

/** The configured TrackerManager under the name the service and the ad screen use. */
public class AnalyticsTracker {

    private static final AnalyticsTracker instance = new AnalyticsTracker();

    public static AnalyticsTracker getInstance() {
        return instance;
    }

    public void trackEvent(String event, String label, AdController controller) {
        TrackerManager.getInstance().postEvent(event, label, (AdState) controller);
    }
}
