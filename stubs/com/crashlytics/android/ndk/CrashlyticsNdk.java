/*
 * Stand-in for the Crashlytics NDK kit (native crash reports); it is only handed to the Fabric
 * stand-in at start.
 */
package com.crashlytics.android.ndk;

public class CrashlyticsNdk {
}
