/*
 * Stand-in for Fabric, which starts the Crashlytics kits. It starts nothing: the call is written
 * to the log under the tag "Fabric".
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Object... kits) {
        StringBuilder names = new StringBuilder("with " + context.getPackageName());
        for (Object kit : kits) {
            names.append(' ').append(kit.getClass().getName());
        }
        Log.i("Fabric", names.toString());
    }
}
