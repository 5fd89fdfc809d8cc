/*
 * Stand-in for the Chartboost SDK's error types (obfuscated names): b_2 is a load error, a_3 a
 * click error (the stand-in records no clicks, so it has none).
 */
package com.chartboost.sdk.c;

public class a_2 {

    public enum b_2 { NO_AD_FOUND }

    public enum a_3 { }
}
