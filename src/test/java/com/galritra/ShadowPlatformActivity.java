/*
 * Shadow that extends ShadowActivity, so PlatformActivity keeps Robolectric's activity behaviour
 * while its static postNotification is recorded instead of reaching native code.
 */
package com.galritra;

import org.cocos2dx.lib.GameNatives;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/** Stands in for the game's native side of PlatformActivity. */
@Implements(PlatformActivity.class)
public class ShadowPlatformActivity extends ShadowActivity {

    @Implementation
    protected static void postNotification(String name, String json) {
        GameNatives.record("postNotification", name, json);
    }
}
