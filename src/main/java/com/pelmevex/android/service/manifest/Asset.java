package com.pelmevex.android.service.manifest;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/** A file that a creative uses: where to fetch it and its size in bytes (0 when not known). */
public class Asset implements Serializable {

    private final String url;
    private final long size;

    Asset(JSONObject json) throws JSONException {
        url = json.getString("url");
        size = json.optLong("size", 0);
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }
}
