/*
 * Stand-in for the NativeX SDK's entry (an ad network): one SDK for the process.
 */
package com.nativex.msdk.out;

import com.nativex.msdk.NativeXSDK;

public class NativeXSDKFactory {

    private static final NativeXSDK sdk = new NativeXSDK();

    public static NativeXSDK getNativeXSDK() {
        return sdk;
    }
}
