package com.pelmevex.android.service.manifest;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** An HTML template that video ads are shown in, and the URLs of the files it uses. */
public class Template implements Serializable {

    private final String templateUri;
    private final List<String> assets;

    Template(JSONObject json) throws JSONException {
        templateUri = json.getString("uri");
        assets = Manifest.strings(json.optJSONArray("assets"));
    }

    public String getTemplateUri() {
        return templateUri;
    }

    public List<String> getAssets() {
        return assets;
    }
}
