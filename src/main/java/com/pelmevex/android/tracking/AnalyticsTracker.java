/*
 * Lets callers of the old package reach the analytics package's instance; it keeps no state.
 */
package com.pelmevex.android.tracking;

/** analytics.AnalyticsTracker under its older package. */
public class AnalyticsTracker {

    public static com.pelmevex.android.analytics.AnalyticsTracker getInstance() {
        return com.pelmevex.android.analytics.AnalyticsTracker.getInstance();
    }
}
