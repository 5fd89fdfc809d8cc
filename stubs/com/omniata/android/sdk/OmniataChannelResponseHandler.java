/*
 * Stand-in for the Omniata analytics SDK's channel-messages handler: Omniata calls one of its
 * methods with the channel's answer.
 */
package com.omniata.android.sdk;

import org.json.JSONArray;

public class OmniataChannelResponseHandler {

    public void onSuccess(int channel, JSONArray messages) {
    }

    public void onError(int channel, Exception exception) {
    }
}
