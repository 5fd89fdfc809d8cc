package com.pelmevex.android.workflow;

import android.os.Bundle;

/** A request to load an ad: the init-ad extras, whose "adunit" is the zone. */
public class AdLoadRequestEvent {

    private final Bundle extras;
    private String property;

    public AdLoadRequestEvent(Bundle extras) {
        this.extras = extras;
    }

    public String getZone() {
        return extras.getString("adunit");
    }

    public String getProperty() {
        return property;
    }

    public void setProperty(String property) {
        this.property = property;
    }
}
