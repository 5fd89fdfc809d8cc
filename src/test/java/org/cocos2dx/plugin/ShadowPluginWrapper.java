/*
 * Turns every nativeOnResult call into a GameNatives line, "onResult className code method msg
 * data", the form that RunawayIAPTest compares against.
 */
package org.cocos2dx.plugin;

import org.cocos2dx.lib.GameNatives;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stands in for the game's native side of PluginWrapper. */
@Implements(PluginWrapper.class)
public class ShadowPluginWrapper {

    @Implementation
    protected static void nativeOnResult(String className, int code, String method, String msg, String data) {
        GameNatives.record("onResult", className, code, method, msg, data);
    }
}
