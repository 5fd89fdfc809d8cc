/*
 * Stand-in for the Crashlytics NDK kit (native crash reports), under the obfuscated name the
 * game's code uses; it is only handed to the Fabric stand-in at start.
 */
package com.crashlytics.android.ndk;

public class b_2 {
}
