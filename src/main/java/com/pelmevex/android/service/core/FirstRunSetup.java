package com.pelmevex.android.service.core;

import com.pelmevex.android.trackers.TrackerManager;

/** Runs once per install, at the first engine start: reports the install to the trackers. */
public class FirstRunSetup {

    public void setup() {
        TrackerManager.getInstance().postEvent("OnFirstRun", "", null);
    }
}
