package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The manifest's "mediation": how to ask the mediation server for an ad (method, URL, form
 * parameters), the ad source its answer stands for ("response"), and a test URL.
 */
public class MediationSource implements Serializable {

    private String method;
    private String url;
    private Map<String, String> params;
    private String responseConfig;
    private boolean test;
    private String testUrl;

    public void read(JSONObject json) throws JSONException {
        method = json.optString("method", "GET");
        url = json.optString("url", null);
        params = Manifest.strings(json.optJSONObject("params"));
        JSONObject response = json.optJSONObject("response");
        responseConfig = response == null ? null : response.toString();
        test = json.optBoolean("test", false);
        testUrl = json.optString("test_url", null);
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getResponseConfig() {
        return responseConfig;
    }

    public boolean getTest() {
        return test;
    }

    public String getTestUrl() {
        return testUrl;
    }
}
