package com.pelmevex.android.service.impl;

import com.pelmevex.android.service.engine.manifest.AdResponse;
import com.pelmevex.android.workflow.PelmeVexRuntime;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Makes the ad call of an ad source (its properties, props). The last creative it fetched is the
 * response data when it is JSON: a JSON creative begins with its type line, as in
 * <pre>
 * &lt;!-- type="pelmevex" --&gt;
 * {"payload": {...}, "assets": {...}, "copy": {...}, "structure": {...}, "creative_tag": url}
 * </pre>
 */
public abstract class AdProviderBase<T> implements AdResponse {

    protected T props;
    private String lastCreative;

    public void setAdSourceProperties(T props) {
        this.props = props;
    }

    public abstract String getAd(String id, String zone);

    public abstract String getUrl(String id, String zone);

    public abstract String getLogicalUrl(String id, String zone);

    /** The body of a GET of the URL, or null when the call fails. */
    protected String retrieve(String url, Map<String, String> headers) {
        lastCreative = null;
        try {
            InputStream in = PelmeVexRuntime.doStreamGet(new URI(url), headers);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1;) {
                out.write(buffer, 0, n);
            }
            in.close();
            lastCreative = out.toString("UTF-8");
        } catch (Exception e) {
            Loggy.adprovider("ad call failed: " + url + " " + e);
        }
        return lastCreative;
    }

    @Override
    public String getAdCallUrl(String property, String zone) {
        return getUrl(property, zone);
    }

    @Override
    public String fetchCreative(String property, String zone) {
        return getAd(property, zone);
    }

    @Override
    public Object getResponseData(String property, String zone) {
        try {
            return lastCreative == null ? null : new JSONObject(lastCreative.replaceFirst("^\\s*<!--.*?-->", ""));
        } catch (JSONException notJson) {
            return null;
        }
    }
}
