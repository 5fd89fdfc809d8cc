/*
 * Stand-in for the Omniata analytics SDK's channel-messages handler, under the obfuscated name
 * the game's code uses: a_2 calls one of its methods with the channel's answer.
 */
package com.omniata.android.sdk;

import org.json.JSONArray;

public class b_2 {

    public void onSuccess(int channel, JSONArray messages) {
    }

    public void onError(int channel, Exception exception) {
    }
}
