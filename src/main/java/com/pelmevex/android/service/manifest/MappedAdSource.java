/*
 * Describes a "mapped" ad source, which assigns each zone its own ad URL from "uri_mapping".
 * createResponse builds a MappedAdProvider that uses this object as its properties.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.engine.manifest.AdResponse;
import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.impl.MappedAdProvider;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** An ad source that gives each zone its own ad URL. */
public class MappedAdSource extends AdSource {

    private final Map<String, String> uriMapping;

    MappedAdSource(JSONObject json) throws JSONException {
        // A missing "uri_mapping" gives an empty map, so no zone has a URL.
        uriMapping = Manifest.strings(json.optJSONObject("uri_mapping"));
    }

    public Map<String, String> getUriMapping() {
        return uriMapping;
    }

    @Override
    protected AdResponse createResponse() {
        MappedAdProvider provider = new MappedAdProvider();
        provider.setAdSourceProperties(this);
        return provider;
    }
}
