/*
 * Parses the server's manifest JSON into typed parts: developer, property, ad source, mediation,
 * trackers, assets, creatives, templates and per-zone ad variables. It keeps them Serializable so
 * the manifest can be stored between runs. read fills the fields from one JSON object, and any
 * missing section leaves the earlier value or an empty map. The static helpers keys and strings
 * turn JSON objects and arrays into plain lists and maps, and the part classes reuse them. Getters
 * then serve the parsed parts, and Creative resolves its asset ids against the package-visible
 * assets map.
 */
package com.pelmevex.android.service.manifest;

import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.mediation.MediationType;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's ad manifest as the server sends it (JSON), kept serialized between runs:
 * <pre>
 * { "ttl": seconds before the next poll,
 *   "developer": {"code": ...}, "property": {"id": ...},
 *   "ad_source": {"type": "vast" (default) | "mediation", "ad_call_uri", "template_id", "ad_call_headers": {},
 *                 "ad_call_args": {}, "extra_params": {name: {}}}
 *              | {"type": "mapped", "uri_mapping": {zone: url}},
 *   "mediation": {"method", "url", "params": {}, "response": {}, "test", "test_url"},
 *   "assets": {id: {"url", "size"}}, "creatives": {id: {"assets": [asset id]}},
 *   "templates": {id: {"uri", "assets": [url]}},
 *   "ad_variables": {zone: [{product: {name: value}}]},
 *   "trackers": [...] (read by TrackerManager) }
 * </pre>
 */
public class Manifest implements Serializable {

    public static class Developer implements Serializable {
        private String code;

        public String getCode() {
            return code;
        }
    }

    public static class Property implements Serializable {
        private String id;

        public String getId() {
            return id;
        }
    }

    private String eTag;
    /**
     * Poll interval in seconds, 300 until a manifest gives "ttl".
     */
    private long ttl = 300;
    private Developer developer;
    private Property property;
    private AdSource adSource;
    private MediationType mediationType;
    private String trackers;
    /**
     * Package-visible so that Creative.getAssets can look ids up directly.
     */
    final Map<String, Asset> assets = new HashMap<String, Asset>();
    private final Map<Long, Creative> creatives = new HashMap<Long, Creative>();
    private final Map<Long, Template> templates = new HashMap<Long, Template>();
    private final ConcurrentMap<String, List<AdVariable>> adVariables =
            new ConcurrentHashMap<String, List<AdVariable>>();

    public void read(JSONObject json) throws JSONException {
        // A missing "ttl" keeps the current value rather than resetting it.
        ttl = json.optLong("ttl", ttl);
        JSONObject o = json.optJSONObject("developer");
        if (o != null) {
            developer = new Developer();
            developer.code = o.optString("code", null);
        }
        o = json.optJSONObject("property");
        if (o != null) {
            property = new Property();
            property.id = o.optString("id", null);
        }
        o = json.optJSONObject("ad_source");
        if (o != null) {
            // Only "mapped" picks a MappedAdSource. Any other type, including "mediation" or none,
            // becomes a VastAdSource that records the type itself.
            adSource = "mapped".equals(o.optString("type")) ? new MappedAdSource(o) : new VastAdSource(o);
        }
        o = json.optJSONObject("mediation");
        if (o != null) {
            mediationType = new MediationType();
            mediationType.read(o);
        }
        JSONArray trackerList = json.optJSONArray("trackers");
        // Kept as JSON text because JSONArray is not Serializable, and getTrackerConfig parses it
        // back.
        trackers = trackerList == null ? null : trackerList.toString();
        o = json.optJSONObject("assets");
        // keys returns an empty list for a missing section, so the loop simply does nothing. Maps
        // are not cleared, so ids from an earlier read stay and a repeated id is replaced.
        for (String id : keys(o)) {
            assets.put(id, new Asset(o.getJSONObject(id)));
        }
        o = json.optJSONObject("creatives");
        for (String id : keys(o)) {
            // Creative and template ids must be decimal numbers: Long.valueOf throws
            // NumberFormatException, not JSONException, for "abc".
            creatives.put(Long.valueOf(id), new Creative(o.getJSONObject(id)));
        }
        o = json.optJSONObject("templates");
        for (String id : keys(o)) {
            templates.put(Long.valueOf(id), new Template(o.getJSONObject(id)));
        }
        o = json.optJSONObject("ad_variables");
        for (String zone : keys(o)) {
            JSONArray list = o.getJSONArray(zone);
            List<AdVariable> variables = new ArrayList<AdVariable>();
            for (int i = 0; i < list.length(); i++) {
                variables.add(new AdVariable(list.getJSONObject(i)));
            }
            // A zone's list replaces any list read before for that zone.
            adVariables.put(zone, variables);
        }
    }

    static List<String> keys(JSONObject o) {
        List<String> keys = new ArrayList<String>();
        if (o != null) {
            // Handles a null object by returning an empty list, which lets every optional section
            // be looped over without a check.
            for (Iterator<String> it = o.keys(); it.hasNext();) {
                keys.add(it.next());
            }
        }
        return keys;
    }

    static HashMap<String, String> strings(JSONObject o) throws JSONException {
        HashMap<String, String> map = new HashMap<String, String>();
        for (String key : keys(o)) {
            // Each value is read with getString, so the result is a fresh map of every key's
            // value.
            map.put(key, o.getString(key));
        }
        return map;
    }

    static List<String> strings(JSONArray a) throws JSONException {
        List<String> list = new ArrayList<String>();
        // The null check lets optJSONArray's null for a missing array yield an empty list.
        for (int i = 0; a != null && i < a.length(); i++) {
            list.add(a.getString(i));
        }
        return list;
    }

    /** A file name for the URL's host, path and query: other characters become '_'. */
    public static String createIdFromURL(String url) throws MalformedURLException {
        URL u = new URL(url.trim());
        return (u.getAuthority() + u.getFile()).replaceAll("[^A-Za-z0-9.-]", "_");
    }

    public String getETag() {
        return eTag;
    }

    public void setETag(String eTag) {
        this.eTag = eTag;
    }

    public long getTTL() {
        return ttl;
    }

    /** {"trackers": [...]} as the manifest gave them (none: no "trackers"). */
    public JSONObject getTrackerConfig() throws JSONException {
        JSONObject config = new JSONObject();
        // Builds a new object on each call from the stored text, so callers can change the result
        // without touching the manifest.
        return trackers == null ? config : config.put("trackers", new JSONArray(trackers));
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public MediationType getMediationType() {
        return mediationType;
    }

    public Developer getDeveloper() {
        return developer;
    }

    public Property getProperty() {
        return property;
    }

    public boolean isAssetDefined(String assetId) {
        return assets.containsKey(assetId);
    }

    public Creative getCreative(Long id) {
        return creatives.get(id);
    }

    public Template getTemplate(Long id) {
        return templates.get(id);
    }

    public ConcurrentMap<String, List<AdVariable>> getAd_variables() {
        return adVariables;
    }
}
