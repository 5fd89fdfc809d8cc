/*
 * Describes a VAST ad source parsed from a manifest's "ad_source" or from a mediation "response"
 * config. It holds the ad call URI, headers, query arguments, named extra parameter groups and
 * template id. createResponse hands the object to a VastAdProvider as its properties. For a
 * mediation source, MediationResponse sets the payload to the VAST it received.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.engine.manifest.AdResponse;
import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.impl.VastAdProvider;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An ad source of VAST video ads: the VAST ad call (URI, headers and query arguments, whose values
 * may be %MACROS%) and the template the video is shown in. A "mediation" source carries the VAST
 * that the mediation answered as its payload.
 */
public class VastAdSource extends AdSource {

    private String adCallUri;
    private Long templateId;
    /**
     * Stays "vast" when the JSON has no "type". MediationResponse sets "mediation" before parsing.
     */
    private String sourceType = "vast";
    private Map<String, String> adCallHeaders = new HashMap<String, String>();
    private Map<String, String> adCallRequestArgs = new HashMap<String, String>();
    private final Map<String, AdCallParams> extraAdCallParams = new HashMap<String, AdCallParams>();
    /**
     * Transient, so a stored and restored manifest comes back with no payload, and only a live
     * mediation response sets it.
     */
    private transient InputStream payload;

    /**
     * Leaves the URI and template id null, the maps empty and the type "vast".
     */
    public VastAdSource() {
    }

    public VastAdSource(JSONObject json) throws JSONException {
        sourceType = json.optString("type", sourceType);
        adCallUri = json.optString("ad_call_uri", null);
        // Null when absent. A non-numeric value makes getLong throw JSONException.
        templateId = json.has("template_id") ? json.getLong("template_id") : null;
        // Missing header or argument objects become empty maps, not null.
        adCallHeaders = Manifest.strings(json.optJSONObject("ad_call_headers"));
        adCallRequestArgs = Manifest.strings(json.optJSONObject("ad_call_args"));
        JSONObject extra = json.optJSONObject("extra_params");
        for (String name : Manifest.keys(extra)) {
            extraAdCallParams.put(name, new AdCallParams(extra.getJSONObject(name)));
        }
    }

    @Override
    protected AdResponse createResponse() {
        VastAdProvider provider = new VastAdProvider();
        provider.setAdSourceProperties(this);
        return provider;
    }

    public String getAdCallUri() {
        return adCallUri;
    }

    public void setAdCallUri(String adCallUri) {
        this.adCallUri = adCallUri;
    }

    public Long getTemplateId() {
        return templateId;
    }

    public String getSourceType() {
        return sourceType;
    }

    public Map<String, String> getAdCallHeaders() {
        return adCallHeaders;
    }

    public Map<String, String> getAdCallRequestArgs() {
        return adCallRequestArgs;
    }

    public Map<String, AdCallParams> getExtraAdCallParams() {
        return extraAdCallParams;
    }

    public InputStream getPayload() {
        return payload;
    }

    public void setPayload(InputStream payload) {
        this.payload = payload;
    }
}
