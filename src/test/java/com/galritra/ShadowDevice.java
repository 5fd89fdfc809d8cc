package com.galritra;

import org.cocos2dx.lib.GameNatives;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's native side of Device. */
@Implements(Device.class)
public class ShadowDevice {

    @Implementation
    protected static void onAlertView(int buttonId) {
        GameNatives.record("onAlertView", buttonId);
    }
}
