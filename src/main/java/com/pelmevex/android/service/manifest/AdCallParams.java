package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A named group of extra ad-call query parameters; values may hold %MACROS%. */
public class AdCallParams implements Serializable {

    private final Map<String, String> params;

    AdCallParams(JSONObject json) throws JSONException {
        params = Manifest.strings(json);
    }

    public Map<String, String> getParams() {
        return params;
    }
}
