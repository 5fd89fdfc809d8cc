package com.pelmevex.android;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;

public class PelmeVex {

    /** The ad the service holds for the zone, or null. */
    public static AdState getAdController(String zone) {
        return (AdState) PelmeVexService.getController(zone);
    }
}
