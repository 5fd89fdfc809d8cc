/*
 * Stand-in for the NativeX SDK (an ad network): it fetches nothing; init is logged under the tag
 * "NativeX" with the configuration it was given.
 */
package com.nativex.msdk;

import android.app.Application;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class NativeXSDK {

    public Map<String, String> getMVConfigurationMap(String appId, String appKey) {
        Map<String, String> configuration = new TreeMap<>();
        configuration.put("appId", appId);
        configuration.put("appKey", appKey);
        return configuration;
    }

    public void init(Map<String, String> configuration, Application application) {
        Log.i("NativeX", "init " + configuration);
    }
}
