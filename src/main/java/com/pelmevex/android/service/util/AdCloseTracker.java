/*
 * Sends the closed notice for one zone's ad. setAdInfo records the zone id and logs the rest. send
 * looks the zone's AdState up with PelmeVex.getAdController and passes it to the Notifier.
 */
package com.pelmevex.android.service.util;

import android.content.Context;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;

/** Reports that the ad of a zone (ad unit) was closed: "ad-closed" and its tracker event. */
public class AdCloseTracker {

    private final Context context;
    private String adUnitId;

    public AdCloseTracker(Context context) {
        this.context = context;
    }

    public void setAdInfo(String campaignId, String adUnitId, String adType, String trackingInfo) {
        // Only the ad unit id is kept, and the campaign, type and tracking values appear in the
        // log only.
        this.adUnitId = adUnitId;
        Logger.debug("closing ad " + adUnitId + " campaign " + campaignId + " type " + adType + " " + trackingInfo);
    }

    public void send() {
        AdState state = PelmeVex.getAdController(adUnitId);
        // When no controller is registered for the zone, nothing is sent.
        if (state != null) {
            Notifier.getInstance().notifyClosed(context, state);
        }
    }
}
