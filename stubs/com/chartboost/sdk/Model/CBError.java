/*
 * Stand-in for the Chartboost SDK's error types: CBImpressionError is a load error, CBClickError
 * a click error (the stand-in records no clicks, so it has none).
 */
package com.chartboost.sdk.Model;

public class CBError {

    public enum CBImpressionError { NO_AD_FOUND }

    public enum CBClickError { }
}
