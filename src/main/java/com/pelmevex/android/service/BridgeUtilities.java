package com.pelmevex.android.service;

/** Handler class of the ad page's "pelmevex" commands, registered with JsBridge at engine start. */
public class BridgeUtilities {
}
