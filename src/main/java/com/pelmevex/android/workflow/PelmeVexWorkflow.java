/*
 * process takes a PelmeVexAdState whose ad arrived as raw HTML or as DFP JSON. It extracts the
 * creative, advertiser, order, line item and brand ids, optionally resolves a VAST video, derives
 * the product type and merges matching manifest ad variables into the zone controller's vars.
 * fetchAssets then gathers the downloads into one DownloadSet, records remote-to-local
 * substitutions and starts the fetch. On success enrichHtml rewrites the HTML or JSON and reports
 * success. fetchVAST stores its result in the vastAdState field, which fetchAssets reads, so it
 * must run first.
 */
package com.pelmevex.android.workflow;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.impl.Loggy;
import com.pelmevex.android.service.impl.ManifestManagerImpl;
import com.pelmevex.android.service.manifest.AdVariable;
import com.pelmevex.android.service.manifest.Asset;
import com.pelmevex.android.service.manifest.Manifest;
import com.pelmevex.android.service.manifest.VastAdSource;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.service.mdos.network.ManifestManager;
import com.pelmevex.android.service.mdos.network.StorageManager;
import com.pelmevex.android.service.scripting.ScriptManager;
import com.pelmevex.android.trackers.Macros;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentMap;
import java.util.regex.Matcher;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.TransformerException;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.SAXException;

/**
 * Workflow for "pelmevex" ads. It reads ids from the ad server response, which is either raw HTML
 * or its JSON form, and can resolve a VAST video. It then queues the asset downloads and, once
 * they finish, rewrites the HTML or JSON to point at the local files.
 */
public class PelmeVexWorkflow extends WorkflowBase
{
    public static final String TYPE = "pelmevex";
    /**
     * Greedy (.*) without DOTALL captures up to the last "; on the same line. Unlike the two video
     * patterns below, it needs exactly one whitespace character on each side of the equals sign.
     */
    private static final String VAST_ID_PATTERN = "Config\\.video\\.vast\\s=\\s\"(.*)\";";
    private static final String VIDEO_DURATION = "Config\\.video\\.duration\\s*=\\s*\"(.*)\";";
    private static final String VIDEO_MP4 = "Config\\.video\\.mp4\\s*=\\s*\"(.*)\";";
    /**
     * These four use lazy (.*?), so the capture stops at the first closing quote; for example
     * "adid" : "123", "x" yields 123.
     */
    private static final String ADVERTISER_ID_PATTERN = "advertiserID\"\\s*:\\s*\"(.*?)\"";
    private static final String LINE_ID_MATCHER_PATTERN = "adid\"\\s*:\\s*\"(.*?)\"";
    private static final String BRAND_ID_PATTERN = "brandName\\s*:\\s*'(.*?)'";
    private static final String ORDER_ID_MATCHER_PATTERN = "euui\"\\s*:\\s*\"(.*?)\"";
    /**
     * Captures the id attribute of the opening html tag; for example <html id="c42"> yields c42.
     */
    public static final String AD_ID_MATCHER_PATTERN = "<html\\s*id=\"(.*)\"\\s*>";
    private static final String PRODUCT_TYPE = "product_type";
    /**
     * Set by fetchVAST and read later by fetchAssets to queue the video and attach its local file.
     * It lives on the workflow instance, not on the ad state.
     */
    private VastAdState vastAdState = null;
    /**
     * Maps the JSON structure type to the product name matched against manifest product vars; any
     * other type maps to null.
     */
    private static final Map<String,String> AD_PRODUCT_MAP = new HashMap<String, String>() {{
        put("rally", "flex");
        put("rescue", "views");
        put("reward", "rewards");
    }};

    public PelmeVexWorkflow()
    {
        super(TYPE);
    }

    /**
     * Returns the same state object on every path that reaches a return. The outcome is reported
     * only through workflowFailed, workflowHardFailure or, later, the download continuations. An
     * exception inside the outer try also ends in workflowFailed.
     */
    @Override
    public AdState process(final AdState adState, final PelmeVexRuntime runtime)
    {
        PelmeVexAdState state = (PelmeVexAdState) adState;
        String html;
        String url;
        try
        {
            html = state.getHtml();
            url = state.getURL();
            final JSONObject dfpJSON = state.getDfpJSON();
            JSONObject payload = null;
            JSONObject assets = null;
            // payload and assets are taken only when both exist. Otherwise both stay null, as they
            // do for HTML-only responses.
            if ((dfpJSON != null) && (dfpJSON.has("payload") && dfpJSON.has("assets")))
            {
                payload = dfpJSON.getJSONObject("payload");
                assets = dfpJSON.getJSONObject("assets");
            }
            JSONObject copy = null;
            if ((dfpJSON != null) && dfpJSON.has("copy"))
            {
                copy = dfpJSON.getJSONObject("copy");
            }
            // Each lookup receives both the regex for the HTML text and the key for the JSON node,
            // so one call covers either response shape. brandName reads the copy node and vastSrc
            // the assets node.
            final String creativeId = PelmeVexRuntime.getStringFromDFPResponse(html, payload, AD_ID_MATCHER_PATTERN,
                    "adsvrCreativeID");
            final String advertiserId = PelmeVexRuntime.getStringFromDFPResponse(html, payload, ADVERTISER_ID_PATTERN,
                    "adsvrAdvertiserID");
            final String orderId = PelmeVexRuntime.getStringFromDFPResponse(html, payload, ORDER_ID_MATCHER_PATTERN,
                    "adsvrOrderID");
            final String lineItemId = PelmeVexRuntime.getStringFromDFPResponse(html, payload, LINE_ID_MATCHER_PATTERN,
                    "adsvrLineItemID");
            final String brandName = PelmeVexRuntime.getStringFromDFPResponse(html, copy, BRAND_ID_PATTERN,
                    "brandName");
            final String vastSrc = PelmeVexRuntime.getStringFromDFPResponse(html, assets, VAST_ID_PATTERN,
                    "vastSrc");

            // The creative id is needed for the manifest asset lookup below, so the ad fails here
            // without it.
            if (creativeId == null)
            {
                Loggy.service("could not extract creative id from url: " + url);
                Loggy.service("html: " + html);
                workflowFailed(state, runtime);
                return state;
            }
            else
            {
                // A VAST source is optional, but once present, a failed resolution fails the whole
                // ad.
                if ((vastSrc != null) && !vastSrc.isEmpty())
                {
                    if (!fetchVAST(vastSrc, state, html, runtime))
                    {
                        workflowFailed(state, runtime);
                        return state;
                    }
                }

                // The creative id also serves as the local ad id, and the advertiser id is stored
                // through setAdId.
                state.setLocalAdId(creativeId);
                state.setCreativeId(creativeId);
                state.setOrderId(orderId);
                state.setLineItemId(lineItemId);
                state.setAdId(advertiserId);
                state.setBrandName(brandName);

                // The state is registered with Macros before the type and asset checks, so this
                // happens even if a later step fails.
                Macros.getInstance().addStateforZone(state);
                String type = null;
                if (dfpJSON == null)
                {
                    // Trace for "product_type": "flex", ...: the substring from the key is cut at
                    // the colon to ': "flex", ...'. substring(3, comma - 1) then skips the colon,
                    // space and quote and drops the quote before the comma, giving flex. This
                    // needs exactly one space after the colon and a later comma. With no comma the
                    // end index is negative, and substring throws into the outer catch. A match at
                    // index 0 counts as absent because of pos > 0.
                    int pos = html.indexOf(PRODUCT_TYPE);
                    if (pos > 0)
                    {
                        String productPart = html.substring(pos);
                        productPart = productPart.substring(productPart.indexOf(":"));
                        type = productPart.substring(3, productPart.indexOf(",") - 1);
                    }
                    if (type == null || type.length() < 1)
                    {
                        Loggy.service("could not extract product from html: " + html);
                        workflowFailed(state, runtime);
                        return state;
                    }
                }
                else
                {
                    // getJSONObject throws if structure is not an object. A type missing from
                    // AD_PRODUCT_MAP leaves type null and processing continues, so
                    // updateSocialVars matches no product.
                    if (dfpJSON.has("structure") && dfpJSON.getJSONObject("structure") != null)
                    {
                        type = AD_PRODUCT_MAP.get(dfpJSON.getJSONObject("structure").getString("type"));
                    }
                    else
                    {
                        Loggy.service("could not extract type from JSON");
                        workflowFailed(state, runtime);
                        return state;
                    }
                }

                updateSocialVars(type, state.getZone());

                // Only the HTML form requires manifest assets; the JSON form continues without
                // them because fetchAssets also reads the JSON assets node.
                final Map<String, Asset> manifestAssets = runtime.getManifestManager().getAssetsForCreativeId(
                        creativeId);
                if ((manifestAssets == null) && (dfpJSON == null))
                {
                    workflowFailed(state, runtime);
                }
                else
                {
                    try
                    {
                        // fetchAssets only queues and starts downloads; the final result arrives
                        // later through its continuations. Its exceptions, including the "No
                        // Assets Node" RuntimeException, fail the ad here.
                        fetchAssets(state, runtime, manifestAssets);
                    }
                    catch (final Exception e)
                    {
                        workflowFailed(state, runtime);
                        return state;
                    }

                    // This check runs after fetchAssets has already started the download set, and
                    // reports hard failure code 10.
                    if (!Utils.isSdCardPresent())
                    {
                        Loggy.workflow("No SD Present");
                        workflowHardFailure(state, runtime, 10, "SD card is not available");
                    }

                }
            }
        }
        catch (final Exception e)
        {
            Loggy.service("loadDone() failed", e);
            workflowFailed(state, runtime);
        }

        return state;
    }

    /**
     * Resolves vastSrc through a new VastWorkflow and a VAST ad state built from the same request
     * event, then writes the media file URL and duration into the ad. Returns true only when both
     * a media file and a duration are found and written. In the JSON form, a missing assets or
     * structure node also returns false. The vastAdState field is assigned even when the result is
     * false.
     */
    private boolean fetchVAST(String vastSrc, AdState adState, String html, PelmeVexRuntime runtime)
            throws IOException, URISyntaxException, ParseException, ParserConfigurationException, TransformerException, JSONException, SAXException
    {
        boolean result = false;
        VastAdSource vastAdSource = new VastAdSource();
        vastAdSource.setAdCallUri(vastSrc);
        AdState workflowAdState = AdStateFactory.getInstance().createVastAdState(adState.getRequestEvent());
        workflowAdState.setHtml(html);
        workflowAdState.setAdSource(vastAdSource);

        VastWorkflow vastWorkflow = new VastWorkflow();

        vastAdState = vastWorkflow.getVASTinfo(vastSrc, workflowAdState, runtime);
        if (vastAdState.getMediaFile() != null)
        {
            JSONObject json = adState.getDfpJSON();
            JSONObject jsonAssets = null;
            if (json == null)
            {
                // quoteReplacement keeps any $ and backslashes in the media URL literal. This
                // changes only the local html variable, which reaches the state only through the
                // setHtml in the duration branch.
                html = html.replaceAll(VIDEO_MP4, Matcher.quoteReplacement("Config.video.mp4 = \"" + vastAdState.getMediaFile() + "\";"));
                Loggy.workflow("vast video = "+"Config.video.mp4 = \"" + vastAdState.getMediaFile() + "\";");
            }
            else
            {
                if (json.has("assets"))
                {
                    jsonAssets = json.getJSONObject("assets");
                }
                if (jsonAssets == null)
                {
                    return result;
                }
                jsonAssets.put("videoSrc",vastAdState.getMediaFile());
                json.put("assets",jsonAssets);
                adState.setDfpJSON(json);
            }
            // Without a duration the method returns false, so process fails the ad, and in the
            // HTML form the media replacement above is never saved.
            if(vastAdState.getDuration() != null)
            {
                String duration = vastAdState.getDuration();
                json = adState.getDfpJSON();
                if (json == null)
                {
                    String replacedHtml = html.replaceAll(VIDEO_DURATION, "Config.video.duration = \""+ duration + "\";");
                    adState.setHtml(replacedHtml);
                    Loggy.workflow("vast duration = " + "Config.video.duration = \"" + duration + "\";");
                    result = true;
                }
               else
                {
                    JSONObject structure = null;
                    if (json.has("structure"))
                    {
                        structure = json.getJSONObject("structure");
                    }
                    if (structure == null)
                    {
                        return result;
                    }
                    structure.put("videoDuration",duration);
                    json.put("structure",structure);
                    adState.setDfpJSON(json);
                    result = true;
                }

            }
        }
        return result;
    }

    private void updateSocialVars(String type, String zone)
    {
        AdState adState = PelmeVex.getAdController(zone);
        HashMap<String, String> attributesMap = adState.getMbrixVars();
        ManifestManager manifestManager = ManifestManagerImpl.getInstance();
        if (manifestManager != null)
        {
            Manifest manifest = manifestManager.getManifest();
            if (manifest != null)
            {
                ConcurrentMap<String, List<AdVariable>> adVariables = manifest.getAd_variables();
                if (adVariables != null)
                {
                    Iterator<Map.Entry<String, List<AdVariable>>> it = adVariables.entrySet().iterator();
                    while (it.hasNext())
                    {
                        Map.Entry<String, List<AdVariable>> pairs = it.next();
                        String key = pairs.getKey();
                        List<AdVariable> adVariableList = pairs.getValue();
                        for (AdVariable variable : adVariableList)
                        {
                            if (variable.productVars != null)
                            {
                                Map<String, HashMap<String, String>> productMap = variable.productVars;
                                for (Map.Entry<String, HashMap<String, String>> productEntry : productMap.entrySet())
                                {
                                    if (productEntry.getKey().equalsIgnoreCase(type))
                                    {
                                        for (Map.Entry<String, String> variableEntry : productEntry.getValue().entrySet())
                                        {
                                            String tokenKey = variableEntry.getKey();
                                            String tokenValue = variableEntry.getValue();
                                            // The zone test does not depend on the inner loops, so
                                            // it acts as a filter on the outer entry key.
                                            if (zone.equalsIgnoreCase(key))
                                            {
                                                attributesMap.put(tokenKey, tokenValue);
                                            }

                                        }
                                    }

                                }
                            }

                        }
                    }
                    // The map is written back only when the manifest has ad variables.
                    adState.setMbrixVars(attributesMap);

                }
            }

        }

    }

    /**
     * Queues into one DownloadSet, in this order: manifest assets, the JSON creative and its
     * assets, URL-valued vars and the VAST video. It then starts the set with
     * storageManager.fetch. Every entry except the creative tag records a substitution for
     * enrichHtml. Only manifest assets pass a real size; the rest pass 0.
     */
    private void fetchAssets(final PelmeVexAdState state, final PelmeVexRuntime rt, final Map<String, Asset> assets)
            throws java.net.MalformedURLException,
            org.json.JSONException
    {

        final StorageManager storageManager = rt.getStorageManager();
        final String localBase = storageManager.baseDir();

        if (localBase == "")
        {
            workflowHardFailure(state, rt, 10, "SD card is not available");
        }
        else
        {
            // These are the set's success and failure continuations: success runs enrichHtml and
            // failure runs workflowFailed on this workflow instance.
            final Continuation proceed = new Continuation()
            {
                @Override
                public void proceed()
                {
                    PelmeVexWorkflow.this.enrichHtml(state, rt);
                }
            };

            final Continuation fail = new Continuation()
            {

                @Override
                public void proceed()
                {
                    PelmeVexWorkflow.this.workflowFailed(state, rt);
                }
            };

            final DownloadSet downloadSet = new DownloadSet(proceed, fail);
            if(assets != null)
            {
                final Iterator<String> keys = assets.keySet().iterator();

                while (keys.hasNext())
                {
                    final String key = keys.next();
                    final Asset asset = assets.get(key);
                    // A key with a null asset is logged and skipped rather than failing the set.
                    if (asset == null)
                    {
                        Loggy.storage("unable to find asset with id " + key);
                        continue;
                    }
                    final String localUrl = asset.getUrl();
                    // Manifest assets are saved under their manifest key as the file name, while
                    // the other downloads use an id made from their URL.
                    final File localFile = new File(localBase, key).getAbsoluteFile();
                    final DownloadItem dl = new DownloadItem(localUrl, localFile.getAbsolutePath(), asset.getSize());
                    state.addSubstitution(localUrl, localFile.getAbsolutePath());
                    downloadSet.add(dl);
                }
            }
            if (state.getDfpJSON() != null)
            {
                fetchJSONCreativesToDownload(downloadSet, state, localBase);
            }
            fetchAssestsFromPubVarsHTML(downloadSet, state, localBase);
            if (vastAdState != null)
            {
                String localUrl = vastAdState.getMediaFile();
                String key = Manifest.createIdFromURL(vastAdState.getMediaFile());
                // The id made from the media URL becomes the file name. An id longer than 160
                // characters is cut to its first 100 plus ".mp4", so a 200-character id becomes a
                // 104-character name.
                if (key.length() > 160)
                {
                    key = key.substring(0, 100) + ".mp4";
                }
                final File localFile = new File(localBase, key);
                vastAdState.setVideoFile(localFile);
                final DownloadItem dl = new DownloadItem(localUrl, localFile.getAbsolutePath(), 0);
                state.addSubstitution(localUrl, localFile.getAbsolutePath());
                downloadSet.add(dl);
            }
            storageManager.fetch(downloadSet);
        }
    }

    /**
     * Queues every var whose value is a valid URL, naming its file with createIdFromURL. The
     * substitution recorded here is what checkVarsURLforLocalStorage later uses to swap the var to
     * its local path.
     */
    private void fetchAssestsFromPubVarsHTML(final DownloadSet downloadSet, final PelmeVexAdState state, final String localBase) throws MalformedURLException
    {
        if (state.getMbrixVars() != null)
        {
            final Iterator<String> iterator = state.getMbrixVars().keySet().iterator();
            while (iterator.hasNext())
            {
                final String key = iterator.next();
                if (Utils.isValidURL(state.getMbrixVars().get(key)))
                {
                    final String localUrl = state.getMbrixVars().get(key);
                    final String id = Manifest.createIdFromURL(localUrl);
                    final File localFile = new File(localBase, id);
                    final DownloadItem dl = new DownloadItem(localUrl, localFile.getAbsolutePath(), 0);
                    state.addSubstitution(localUrl, localFile.getAbsolutePath());
                    downloadSet.add(dl);
                }
            }
        }
    }

    /**
     * The creative_tag download gets no substitution. getHTMLCreativeTemplate later finds it on
     * disk under the same createIdFromURL name. It is queued before the assets check, and a
     * missing assets node then throws.
     */
    private void fetchJSONCreativesToDownload(DownloadSet downloadSet, PelmeVexAdState state, String localBase)
            throws java.net.MalformedURLException, org.json.JSONException
    {
        final String localUrl = state.getDfpJSON().getString("creative_tag");
        final String id = Manifest.createIdFromURL(localUrl);
        final File localFile = new File(localBase, id);
        final DownloadItem dl = new DownloadItem(localUrl, localFile.getAbsolutePath(), 0);
        downloadSet.add(dl);
        if (state.getDfpJSON().has("assets") == false)
        {
            throw new RuntimeException("No Assets Node");
        }
        final JSONObject DFPAssets = state.getDfpJSON().getJSONObject("assets");
        Iterator<String> keys = DFPAssets.keys();
        while (keys.hasNext())
        {
            final String key = keys.next();
            // vastSrc is handled by fetchVAST, and sdkIosSrc is not downloaded; empty or invalid
            // URLs are also skipped.
            if (key.equals("vastSrc") || key.equals("sdkIosSrc"))
                continue;
            final String url = DFPAssets.getString(key);
            if (url.isEmpty() == false && Utils.isValidURL(url))
            {
                final String createid = Manifest.createIdFromURL(url);
                final File localfile = new File(localBase, createid);
                final DownloadItem dlitem = new DownloadItem(url, localfile.getAbsolutePath(), 0);
                state.addSubstitution(url, localfile.getAbsolutePath());
                downloadSet.add(dlitem);
            }
        }
    }

    /**
     * Saves the current local URL into the JSON as dfpURL, then makes creative_tag the local URL.
     * getHTMLCreativeTemplate relies on that, so enrichHtml calls this first.
     */
    private void setCreativeURLTemplate(PelmeVexAdState state) throws org.json.JSONException
    {
        final JSONObject dfpjson = state.getDfpJSON();
        dfpjson.put("dfpURL", state.getLocalUrl());
        state.setLocalUrl(state.getDfpJSON().getString("creative_tag"));
    }

    /**
     * Reads the downloaded creative tag file and rejoins it with '\n' after each line, so CRLF
     * endings become LF and the text ends with a newline. Returns null when the file is missing,
     * which enrichHtml treats as failure.
     */
    private String getHTMLCreativeTemplate(PelmeVexAdState state, PelmeVexRuntime rt) throws IOException
    {
        final String localDFPHTMLId = Manifest.createIdFromURL(state.getLocalUrl());
        final File localDFPHTMLFile = new File(rt.getStorageManager().baseDir(), localDFPHTMLId);
        if (localDFPHTMLFile.exists())
        {
            final StringBuilder sb = new StringBuilder();
            String line = null;
            BufferedReader reader = new BufferedReader(new FileReader(localDFPHTMLFile));
            try
            {
                while ((line = reader.readLine()) != null)
                {
                    sb.append(line);
                    sb.append('\n');
                }
            }
            finally
            {
                reader.close();
            }
            return sb.toString();
        }
        else
        {
            return null;
        }
    }

    /**
     * Runs as the download set's success continuation. The HTML form applies every substitution
     * and injects the ScriptManager output. The JSON form loads the creative template, fills in
     * the bridge script path and applies the substitutions to both the JSON text and the template
     * HTML.
     */
    public void enrichHtml(final PelmeVexAdState state, final PelmeVexRuntime rt)
    {
        if (state.getDfpJSON() == null)
        {
            String html = state.getHtml();

            final Iterator<String> it = state.getSubstitutions().keySet().iterator();
            while (it.hasNext())
            {
                final String from = it.next();
                final String to = state.getSubstitutions().get(from);
                // String.replace is literal, and substitutions apply in the map's iteration order,
                // which matters when one URL contains another.
                html = html.replace(from, to);
            }
            final String javascript = ScriptManager.getInstance().emit(false);
            Loggy.service("SCRIPT" + javascript);
            // Without the <!--INJECT_JAVASCRIPT--> marker the ad fails.
            if (html.contains("<!--INJECT_JAVASCRIPT-->"))
            {
                html = html.replace("<!--INJECT_JAVASCRIPT-->", javascript);
            }
            else
            {
                workflowFailed(state, rt);
                return;
            }

            state.setReplacedHtml(html);
            // Runs after the substitutions, so vars holding downloaded URLs switch to local paths
            // before success is reported.
            checkVarsURLforLocalStorage(state);
            workflowSucceeded(state, rt);
        }
        else
        {
            try
            {
                setCreativeURLTemplate(state);
                final String templateHtml = this.getHTMLCreativeTemplate(state, rt);
                if (templateHtml == null)
                {
                    workflowFailed(state, rt);
                }
                else
                {
                    final JSONObject DFPAssets = state.getDfpJSON().getJSONObject("assets");
                    // The Android bridge script must have been queued; if its URL has no
                    // substitution, the ad fails. A missing assets node or sdkAndroidSrc key
                    // throws into the catch below.
                    final String bridgejsurl = DFPAssets.getString("sdkAndroidSrc");
                    if (state.getSubstitutions().containsKey(bridgejsurl) == false)
                    {
                        workflowFailed(state, rt);
                    }
                    else
                    {
                        // org.json writes '/' as '\/', so that escape is undone in the JSON text and
                        // backslashes are stripped from the local path. This lets the remote URLs
                        // match their substitution keys.
                        final String bridgejsp = state.getSubstitutions().get(bridgejsurl).replaceAll("\\\\", "");
                        state.setHtml(templateHtml.replaceAll("<!--BRIDGE_SRC-->", bridgejsp));
                        String JSON = state.getDfpJSON().toString().replace("\\/", "/");
                        String html = state.getHtml();
                        final Iterator<String> it = state.getSubstitutions().keySet().iterator();
                        while (it.hasNext())
                        {
                            final String from = it.next();
                            final String to = state.getSubstitutions().get(from);
                            JSON = JSON.replace(from, to);
                            html = html.replace(from, to);
                        }
                        // Runs before zoneVars is built, so the JSON carries local paths for
                        // downloaded vars.
                        checkVarsURLforLocalStorage(state);
                        JSONObject json = new JSONObject(JSON);
                        // These three maps are added after the substitutions, so their values are
                        // not rewritten.
                        json.put("sdkVars", new JSONObject(Macros.getInstance().macros));
                        json.put("zoneVars", new JSONObject(state.getMbrixVars()));
                        json.put("sessionInfo", new JSONObject(AdViewActivity.getMapSession()));
                        state.setDfpJSON(json);
                        state.setReplacedHtml(html);
                        workflowSucceeded(state, rt);
                    }

                }
            }
            catch (final Exception e)
            {
                Loggy.service("Exception ", e);
                workflowFailed(state, rt);
            }
        }
    }

    /**
     * Replaces each var whose value is a substitution key with its local path and leaves other
     * values as they are. Each put targets a key already in the map, so it changes a value without
     * a structural change during the keySet loop.
     */
    private void checkVarsURLforLocalStorage(PelmeVexAdState state)
    {
        for (final String key : state.getMbrixVars().keySet())
        {
            final String downloadUrl = state.getMbrixVars().get(key);

            if (state.getSubstitutions().containsKey(downloadUrl))
            {
                final String localLocation = state.getSubstitutions().get(downloadUrl);

                state.getMbrixVars().put(key, localLocation);
            }
        }
    }
}
