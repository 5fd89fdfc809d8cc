package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** A creative of the manifest: the ids of the assets it uses. */
public class Creative implements Serializable {

    private final List<String> assetIds;

    Creative(JSONObject json) throws JSONException {
        assetIds = Manifest.strings(json.optJSONArray("assets"));
    }

    /** Asset id to asset; an id the manifest does not define maps to null. */
    public Map<String, Asset> getAssets(Manifest manifest) {
        Map<String, Asset> assets = new HashMap<String, Asset>();
        for (String id : assetIds) {
            assets.put(id, manifest.assets.get(id));
        }
        return assets;
    }
}
