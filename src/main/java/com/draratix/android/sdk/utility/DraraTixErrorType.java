package com.draratix.android.sdk.utility;

/**
 * Kinds of client error reports; each is sent as its ordinal.
 */
public enum DraraTixErrorType {
    HYPRErrorTypeSDKInternalError,
    HYPRErrorTypeThreadError
}
