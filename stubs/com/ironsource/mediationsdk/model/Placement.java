/* Stand-in for IronSource's placement (an ad service's type): a placement named by the game. */
package com.ironsource.mediationsdk.model;

public class Placement {

    private final String placementId;

    public Placement(String placementId) {
        this.placementId = placementId;
    }

    public String getPlacementId() {
        return placementId;
    }
}
