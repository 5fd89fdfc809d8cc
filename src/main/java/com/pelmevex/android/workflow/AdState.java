/*
 * Holds one ad's request, type, creative and loaded data, and answers AdController's queries from
 * them. Workflows fill the state through the setters as the ad loads. The overrides map controller
 * terms onto these fields: the campaign is the order id, the ad unit is the zone, the tracking
 * info is the line item, and both the ad type and the ad state are the type. Macros.findAndReplace
 * asks get(macro) first when it is given an ad. getHtml moves from the raw creative to
 * replacedHtml once that is set.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.ads.AdController;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.engine.manifest.AdSource;
import com.pelmevex.android.service.impl.StorageManagerImpl;
import com.pelmevex.android.service.mediation.MediationResponse;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * An ad being loaded for a zone, and once loaded, shown: its creative (html), the page made from
 * it (replacedHtml), its ids, its ad source, its JSON and its zone variables (mbrix vars).
 */
public abstract class AdState extends AdController implements Cloneable {

    private final AdLoadRequestEvent requestEvent;
    private final String type;
    private String html;
    private String localUrl;
    private AdSource adSource;
    private JSONObject dfpJSON;
    /**
     * Starts as an empty map, so getMbrixVars stays non-null unless setMbrixVars is given null.
     */
    private HashMap<String, String> mbrixVars = new HashMap<String, String>();
    protected String replacedHtml;
    /**
     * Public, and get("%ADVERTISER_ID%") reads it before the inherited advertiserId, so setting it
     * overrides that id for macros.
     */
    public String adId;

    public AdState(AdLoadRequestEvent requestEvent, String type) {
        this.requestEvent = requestEvent;
        this.type = type;
    }

    public abstract String getReplacedHtml();

    public AdLoadRequestEvent getRequestEvent() {
        return requestEvent;
    }

    public String getType() {
        return type;
    }

    @Override
    public String getZone() {
        return requestEvent.getZone();
    }

    /** The page made from the creative once a workflow has made it, else the creative. */
    public String getHtml() {
        return replacedHtml != null ? replacedHtml : html;
    }

    public void setHtml(String html) {
        this.html = html;
    }

    public void setReplacedHtml(String replacedHtml) {
        this.replacedHtml = replacedHtml;
    }

    /** The ad call's URL. */
    public String getURL() {
        return adCallUrl;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public AdSource getAdSource() {
        return adSource;
    }

    public void setAdSource(AdSource adSource) {
        this.adSource = adSource;
    }

    public JSONObject getDfpJSON() {
        return dfpJSON;
    }

    public void setDfpJSON(JSONObject dfpJSON) {
        this.dfpJSON = dfpJSON;
    }

    public HashMap<String, String> getMbrixVars() {
        return mbrixVars;
    }

    public void setMbrixVars(HashMap<String, String> mbrixVars) {
        this.mbrixVars = mbrixVars;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setLineItemId(String lineItemId) {
        this.lineItemId = lineItemId;
    }

    public void setCreativeId(String creativeId) {
        this.creativeId = creativeId;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    /** This ad's value of a macro such as "%CRID%", or null. */
    public String get(String macro) {
        // Only these five macros get an answer, the same set as Macros' STATE_MACROS, which
        // addStateforZone copies into the session map. Example: with adId "a1" and advertiserId
        // "b2", %ADVERTISER_ID% gives "a1"; with adId null it gives "b2".
        if ("%ZONE%".equals(macro)) {
            return getZone();
        } else if ("%CRID%".equals(macro)) {
            return creativeId;
        } else if ("%ORDID%".equals(macro)) {
            return orderId;
        } else if ("%LINE_ITEM_ID%".equals(macro)) {
            return lineItemId;
        } else if ("%ADVERTISER_ID%".equals(macro)) {
            return adId != null ? adId : advertiserId;
        }
        return null;
    }

    @Override
    public void setCreative(String creative) {
        // The creative becomes the raw html; getHtml still returns replacedHtml instead if one was
        // set.
        setHtml(creative);
    }

    @Override
    public void setResponseData(Object data) {
        // Response data that is not a JSONObject is ignored, and any earlier dfpJSON stays in
        // place.
        if (data instanceof JSONObject) {
            setDfpJSON((JSONObject) data);
        }
    }

    @Override
    public void setMediationResponse(MediationResponse response) {
        setAdSource(response.getAdSource());
    }

    @Override
    public String getBaseUrl() {
        return "file://" + StorageManagerImpl.getInstance(PelmeVexService.getContext()).baseDir() + "/";
    }

    @Override
    public String getCampaignId() {
        return orderId;
    }

    @Override
    public String getAdUnitId() {
        return getZone();
    }

    @Override
    public String getAdType() {
        return type;
    }

    @Override
    public String getTrackingInfo() {
        return lineItemId;
    }

    @Override
    public String getAdState() {
        return type;
    }

    @Override
    public String getAdData() {
        // JSON data wins over the creative, and the fallback is the raw html, never replacedHtml.
        return dfpJSON != null ? dfpJSON.toString() : html;
    }

    @Override
    public String getPlacementId() {
        // The placement is the property set on the request, and it stays null until setProperty is
        // called.
        return requestEvent.getProperty();
    }
}
