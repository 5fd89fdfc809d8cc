/*
 * Holds one entry of a zone's "ad_variables" list. Each top-level key is a product, whose object
 * becomes that product's name-to-value map.
 */
package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/** Variables for a zone's ads, by product ("flex", "views", "rewards"). */
public class AdVariable implements Serializable {

    public Map<String, HashMap<String, String>> productVars = new HashMap<String, HashMap<String, String>>();

    AdVariable(JSONObject json) throws JSONException {
        for (String product : Manifest.keys(json)) {
            // getJSONObject throws JSONException when a product's value is not an object, which
            // aborts Manifest.read.
            productVars.put(product, Manifest.strings(json.getJSONObject(product)));
        }
    }
}
