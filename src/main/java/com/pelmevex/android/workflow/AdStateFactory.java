package com.pelmevex.android.workflow;

import com.pelmevex.android.service.mediation.MediationType;

/** Makes the ad for a creative type. */
public class AdStateFactory {

    private static final AdStateFactory instance = new AdStateFactory();

    public static AdStateFactory getInstance() {
        return instance;
    }

    /** The ad for the type, or null for a type the SDK does not know. */
    public AdState create(String type, AdLoadRequestEvent request) {
        if (VastWorkflow.TYPE.equals(type) || MediationType.MEDIATION.equals(type)) {
            return new VastAdState(request);
        } else if (PelmeVexWorkflow.TYPE.equals(type)) {
            return new PelmeVexAdState(request);
        }
        return null;
    }

    /** The ad when no usable creative came. */
    public AdState createFallback(AdLoadRequestEvent request) {
        return new NullAdState(request);
    }

    /** The ad when the server answered its default (no ad of its own). */
    public AdState createBackfill(AdLoadRequestEvent request) {
        return new NullAdState(request);
    }

    public VastAdState createVastAdState(AdLoadRequestEvent request) {
        return new VastAdState(request);
    }
}
