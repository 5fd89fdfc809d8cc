package com.pelmevex.android.service.core;

/** Runs once per install, at the first engine start. The SDK keeps nothing to set up then. */
public class FirstRunSetup {

    public void setup() {
        Logger.debug("first engine start on this install");
    }
}
