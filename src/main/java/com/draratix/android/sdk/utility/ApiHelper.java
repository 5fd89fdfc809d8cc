/*
 * Builds and sends the SDK's HTTP calls to the backend: tracking posts, client error reports and
 * the offers-available request, plus the query string for the offer player page. Each POST starts
 * from createBaseParams, which reads device, user and location fields from DraraTixHelper and the
 * advertising ID held here, then adds call-specific fields and is enqueued through HttpRequest.
 * requestOffers first looks up the advertising ID once per instance, on a worker thread.
 * performOffersRequest then adds caller parameters, rewards and one field group per cached offer
 * from CacheManager. It parses the JSON reply with Gson off the main thread and posts the result
 * back to the main thread.
 */
package com.draratix.android.sdk.utility;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.AssetCacheEntity;
import com.draratix.android.sdk.api.data.ImmutableList;
import com.draratix.android.sdk.api.data.OfferCacheEntity;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Handles interacting with the backend APIs. This is a singleton class.
 */
public class ApiHelper implements IApiHelper {

    public static final String PARAM_DISTRIBUTORID = "distributorid";
    public static final String PARAM_UID = "uid";
    public static final String PARAM_MSDKV = "msdkv";
    public static final String PARAM_DEVICE_OS_VERSION = "device_os_version";
    public static final String PARAM_DEVICE_TYPE = "device_type";
    public static final String PARAM_DEVICE_MODEL = "device_model";
    public static final String PARAM_CONNECTION_TYPE = "connection_type";
    public static final String PARAM_PROPERTYID = "propertyid";
    public static final String PARAM_BUNDLE_ID = "bundle_id";
    public static final String PARAM_POSTALCODE = "postalcode";
    public static final String PARAM_COUNTRYCODE = "countrycode";
    public static final String PARAM_LATITUDE = "latitude";
    public static final String PARAM_LONGITUDE = "longitude";
    public static final String PARAM_GAID = "gaid";
    public static final String PARAM_AD_ID_OPTED_OUT = "ad_id_opted_out";
    public static final String PARAM_ANDROID_ID = "android_id";
    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_PARTNER_CODE = "partner_code";
    public static final String PARAM_REWARD_TOKEN = "reward_token";
    public static final String PARAM_CONTEXT = "context";
    public static final String PARAM_REWARDS_TITLE = "rewards[][title]";
    public static final String PARAM_REWARDS_REWARD_ID = "rewards[][reward_id]";
    public static final String PARAM_REWARDS_VALUE_IN_DOLLARS = "rewards[][value_in_dollars]";
    public static final String PARAM_REWARDS_MAX_QUANTITY = "rewards[][max_quantity]";

    //Preloaded Offer Fields
    public static final String PARAM_PRELOADED_OFFERS_IDENTIFIER = "preloaded_offers[][identifier]";
    public static final String PARAM_PRELOADED_OFFERS_PARSED = "preloaded_offers[][parsed]";
    public static final String PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE = "preloaded_offers[][last_parse_date]";
    public static final String PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES = "preloaded_offers[][tag_download_failures]";
    public static final String PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES = "preloaded_offers[][tag_parse_failures]";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_COMPLETE = "preloaded_offers[][asset_complete]";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES = "preloaded_offers[][asset_caching_failures]";
    public static final String PARAM_PRELOADED_OFFERS_ASSET_SIZE = "preloaded_offers[][asset_size]";
    public static final String PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE = "preloaded_offers[][last_cache_date]";

    public static final String START = "start";
    public static final String USER_INFO_SUBMISSION = "userInfoSubmission";
    public static final String POST_VIEW_RECHECK = "postViewRecheck";
    public static final String POST_CACHE_REFRESH = "postCacheRefresh";
    public static final String INVENTORY_CHECK = "inventoryCheck";

    public static final String IMPRESSION_TYPE_USER_INFO = "userInfo";
    public static final String IMPRESSION_TYPE_OFFER_IMPRESSION_ATTEMPT = "offerImpressionAttempt";

    public static final String POST_VIEW_OFFER_ID_HASH = "post_view_offer_id_hash";
    public static final String POST_VIEW_VIEWING_ID = "post_view_viewing_id";

    public static final String PARAM_IMAGE_URL = "image_url";
    public static final String PARAM_IMAGE_WIDTH = "image_width";
    public static final String PARAM_IMAGE_HEIGHT = "image_height";
    public static final String PARAM_IMAGE_X = "image_x";
    public static final String PARAM_IMAGE_Y = "image_y";

    public static final String PARAM_URL = "url";
    public static final String PARAM_VIEWING_ID = "viewing_id";

    /**
     * Single shared instance, created lazily under the class lock by getInstance and set to null
     * by reset; the next getInstance after a reset builds a new object with fresh advertising ID
     * state.
     */
    private static ApiHelper instance;

    /**
     * Advertising ID from the last lookup, or null when none was found or Play Services is absent;
     * createBaseParams then sends the Android ID instead.
     */
    private String gaid;
    /**
     * Only sent, as ad_id_opted_out, while gaid is non-null.
     */
    private boolean optedOutGaid = false;
    /**
     * Set true once the advertising ID lookup has finished, so later requestOffers calls go
     * straight to the request; read and written only on the main thread.
     */
    private boolean gaidFetched = false;
    /**
     * Hands results back to the main thread from network callbacks, which OkHttp runs on a
     * background thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Gets the singleton instance of the class.
     *
     * @return The singleton instance of {@link ApiHelper}
     */
    public static synchronized ApiHelper getInstance() {
        if (instance == null) {
            instance = new ApiHelper();
        }

        return instance;
    }

    /**
     * Drops the singleton instance.
     */
    public static void reset() {
        // Callers must be on the main thread; references already held keep working, and only later
        // getInstance calls get a new object.
        Utils.assertRunningOnMainThread();
        instance = null;
    }

    private ApiHelper() {
        final GsonBuilder gsonBuilder = new GsonBuilder();
        // ImmutableList values go through its own Serializer instead of Gson's reflection; the
        // resulting Gson parses the offers response and is exposed by getGson.
        gsonBuilder.registerTypeAdapter(ImmutableList.class, new ImmutableList.Serializer());
        gson = gsonBuilder.create();
    }

    @Override
    public void sendTrackImpression(final String trackingId, final String offerId, String imageUrl, int imageWidth, int imageHeight, int imageX, int imageY) {
        Utils.assertRunningOnMainThread();

        // Every tracking post carries the shared device and user fields from createBaseParams,
        // which needs DraraTixHelper to be initialized.
        final FormEncodingBuilder formBody = createBaseParams();

        // A null offer ID leaves the offer field out instead of sending an empty value.
        if (offerId != null) {
            formBody.add(PARAM_OFFER, offerId);
        }

        // The image URL gates all four geometry fields: with no URL, width, height, x and y are
        // not sent even when nonzero.
        if (imageUrl != null) {
            formBody.add(PARAM_IMAGE_URL, imageUrl);
            formBody.add(PARAM_IMAGE_WIDTH, Integer.toString(imageWidth));
            formBody.add(PARAM_IMAGE_HEIGHT, Integer.toString(imageHeight));
            formBody.add(PARAM_IMAGE_X, Integer.toString(imageX));
            formBody.add(PARAM_IMAGE_Y, Integer.toString(imageY));
        }

        // The tracking ID is appended as-is as the last path segment.
        final String url = "https://api.example/trackings/" + trackingId;

        final HttpRequest request = HttpRequest.createPost(url, formBody);
        // Fire-and-forget: failures are only logged and the reply is discarded, so the caller gets
        // no result.
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                DraraTixLog.e("Error sending tracking impression.", e);
            }

            @Override
            public void onResponse(Response response) {
                // Ignore response.
            }
        });
    }

    @Override
    public void sendTrackWebViewImpression(String url, String viewingId) {
        Utils.assertRunningOnMainThread();

        final FormEncodingBuilder formBody = createBaseParams();

        // Both values are added without a null check, unlike the optional fields in
        // sendTrackImpression.
        formBody.add(PARAM_URL, url);
        formBody.add(PARAM_VIEWING_ID, viewingId);

        final String requestUrl = "https://api.example/web_traffic_url_visits/create";

        final HttpRequest request = HttpRequest.createPost(requestUrl, formBody);
        request.enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                DraraTixLog.e("Error sending tracking webview impression.", e);
            }

            @Override
            public void onResponse(Response response){
                // Ignore response.
            }
        });
    }

    /**
     * Sends an HTTP request to the '/embedded_offers/offers_available_json' endpoint to check for an available offer
     * given the params passed in, along with the preloaded offer parameters.
     *
     * @param params                 A {@link Map} of query parameter keys and values
     * @param rewards                Rewards objects for the placement names specified in the query parameters
     * @param context                Value sent as the context parameter of the request, may be null
     * @param postViewOfferIdHash    The offer ID associated with the offer (hashed)
     * @param postViewVeidwingId     The viewing ID associated with the offer
     * @param callback               The {@link IApiHelper.OnComplete<OffersAvailableResponse>} to be called with the response from
     *                               the API call.
     */
    @Override
    public void requestOffers(final Map<String, String> params, final List<DraraTixReward> rewards, final String context,
                              String postViewOfferIdHash, String postViewVeidwingId, final OnComplete<OffersAvailableResponse> callback) {
        Utils.assertRunningOnMainThread();

        // The post-view fields are written into the caller's map, so they remain in it after the
        // call and go out with the request whichever way the advertising ID step turns out.
        if (postViewOfferIdHash != null) {
            params.put(POST_VIEW_OFFER_ID_HASH, postViewOfferIdHash);
        }
        if (postViewVeidwingId != null) {
            params.put(POST_VIEW_VIEWING_ID, postViewVeidwingId);
        }

        // Fetch GAID with offers request if it hasn't been fetched yet.
        if (!getGaidFetched()) {
            // The lookup needs the application context held by DraraTixHelper.
            final Context appContext = DraraTixHelper.getContext();
            // Shared end point of all three lookup outcomes: it marks the lookup done and only
            // then sends the offers request, so the request carries whatever advertising ID state
            // the lookup left.
            final OnGaidFetchedListener listener = new OnGaidFetchedListener() {
                @Override
                public void onGaidFetched() {
                    setGaidFetched(true);
                    performOffersRequest(params, rewards, context, callback);
                }
            };

            Utils.assertRunningOnMainThread();

            // Without Google Play Services there is no advertising ID to fetch.
            try {
                Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
            } catch (ClassNotFoundException e) {
                DraraTixLog.i("Doesn't have google play services in dependencies. " + e);
                // Clearing the ID makes createBaseParams fall back to the Android ID.
                setGaid(null);
                listener.onGaidFetched();
                // Returns at once because the listener has already started the offers request.
                return;
            }

            // Each lookup gets a new single-thread executor, shut down once the task is handed to
            // it so that its thread ends with the task. onResult asserts the main thread, so the
            // task must deliver its result there.
            final ExecutorService executor = Executors.newSingleThreadExecutor();
            new FetchGAIDTask(appContext, new FetchGAIDTask.FetchGAIDListener() {
                @Override
                public void onResult(String advertisingId, boolean optedOut) {
                    Utils.assertRunningOnMainThread();
                    // A null ID leaves the earlier opted-out flag untouched, but that flag is not
                    // sent while the ID is null.
                    if (advertisingId != null) {
                        setGaid(advertisingId);
                        setOptedOutGaid(optedOut);
                    } else {
                        setGaid(null);
                    }
                    listener.onGaidFetched();
                }
            }).executeOnExecutor(executor, new Void[0]);
            // Shutdown lets the already queued lookup finish and refuses new tasks, so the thread
            // exits after the single lookup.
            executor.shutdown();

        } else {
            // Request offers.
            performOffersRequest(params, rewards, context, callback);
        }
    }

    /**
     * Builds the offers-available POST body in a fixed order (base fields, caller params, reward
     * groups, one group per cached offer, then context) and enqueues it; callback is always
     * invoked on the main thread.
     */
    private void performOffersRequest(final Map<String, String> params, final List<DraraTixReward> rewards, final String context, final OnComplete<OffersAvailableResponse> callback) {
        Utils.assertRunningOnMainThread();

        final String endpoint = "https://api.example/embedded_offers/offers_available_json";
        final FormEncodingBuilder formBody = createBaseParams();

        // With params null the whole body is skipped and only the debug log at the end runs.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getValue() != null) {
                    // Caller entries whose value is null are dropped rather than sent empty.
                    formBody.add(entry.getKey(), entry.getValue());
                }
            }
            if (rewards != null) {
                // Each reward adds id, value and max quantity under the repeated rewards[] keys,
                // plus title when it has one; for example two rewards, one untitled, give 4 + 3 =
                // 7 reward fields.
                for (DraraTixReward reward : rewards) {
                    if (reward.getTitle() != null) {
                        formBody.add(PARAM_REWARDS_TITLE, reward.getTitle());
                    }
                    formBody.add(PARAM_REWARDS_REWARD_ID, String.valueOf(reward.getRewardId()));
                    formBody.add(PARAM_REWARDS_VALUE_IN_DOLLARS, String.valueOf(reward.getValueInDollars()));
                    formBody.add(PARAM_REWARDS_MAX_QUANTITY, String.valueOf(reward.getMaxQuanity()));
                }
            }

            //get offer cache map
            Utils.assertRunningOnMainThread();
            // The LinkedHashMap keeps the cache's iteration order, so the preloaded offer groups
            // are added in that order.
            final LinkedHashMap<String, OfferCacheEntity> offerCacheMap = CacheManager.getInstance().getOfferCacheMap();

            //build list of preloaded offer parameters
            final List<Map<String, String>> preloadedOfferParams;

            // A missing or empty cache adds no preloaded fields at all.
            if (offerCacheMap != null && offerCacheMap.size() > 0) {
                preloadedOfferParams = new ArrayList<>();

                for (Map.Entry<String, OfferCacheEntity> entry : offerCacheMap.entrySet()) {
                    final OfferCacheEntity offerCacheEntity = entry.getValue();

                    // Null cache entries are skipped, so their identifiers are not reported.
                    if (offerCacheEntity != null) {
                        preloadedOfferParams.add(buildPreloadedOfferParams(entry.getKey(), offerCacheEntity));
                    }
                }
            } else {
                preloadedOfferParams = null;
            }

            //add preloaded offer params to body
            if (preloadedOfferParams != null) {
                for (Map<String, String> paramsMap : preloadedOfferParams) {
                    for (Map.Entry<String, String> entry : paramsMap.entrySet()) {
                        // Each offer's group is added in one run, keeping its repeated
                        // preloaded_offers[] keys together.
                        formBody.add(entry.getKey(), entry.getValue());
                    }
                }
            }

            if (context != null) {
                formBody.add(PARAM_CONTEXT, context);
            }

            // The whole body, including location and device identifiers, is written to the debug
            // log.
            DraraTixLog.d("Requesting offer with: " + endpoint + Utils.bodyToString(formBody.build()));
            final HttpRequest request = HttpRequest.createPost(endpoint, formBody);
            request.enqueue(new Callback() {
                @Override
                public void onFailure(Request failedRequest, final IOException e) {
                    // The failure is logged on OkHttp's thread and handed to callback on the main
                    // thread with status 0, since there is no HTTP response to take a code from.
                    Utils.assertRunningOnBackgroundThread();

                    DraraTixLog.e("Offers Available request failed.", e);

                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(0, e);
                        }
                    });
                }

                @Override
                public void onResponse(final Response response) throws IOException {
                    Utils.assertRunningOnBackgroundThread();

                    // The body is read fully here, off the main thread; it can be read only once,
                    // so the same string serves both parsing and logging.
                    final String responseBody = response.body().string();

                    if (response.isSuccessful()) {
                        try {
                            // Parsing runs on the background thread so a large reply does not
                            // block the UI; only the finished object crosses to the main thread.
                            final OffersAvailableResponse offerAvailable = gson.fromJson(responseBody, OffersAvailableResponse.class);

                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    DraraTixLog.longDebugLog("Successfully received a response: " + responseBody);
                                    // An empty body parses to null: there is no response to hand on.
                                    if (offerAvailable == null) {
                                        callback.onFailure(response.code(), new Exception("Empty offers response"));
                                        return;
                                    }
                                    callback.onSuccess(offerAvailable, response);
                                }
                            });
                        } catch (final JsonSyntaxException e) {
                            DraraTixLog.e(e);
                            // Malformed JSON is reported with the HTTP status of an otherwise
                            // successful reply, for example 200.
                            mainHandler.post(() -> callback.onFailure(response.code(), e));
                        }
                    } else {
                        // Non-2xx replies fail with the status code and an exception carrying the
                        // HTTP reason phrase; the body read above is not passed on.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                final Exception e = new Exception(response.message());
                                DraraTixLog.e("Offers Available response is NOT successful.", e);
                                callback.onFailure(response.code(), e);
                            }
                        });
                    }
                }
            });
        } else {
            // Reached only when params is null.
            DraraTixLog.d("Error setting up request parameters for request");
        }
    }

    @Override
    public void sendClientError(DraraTixErrorType type, String message, String value) {
        // Returns without sending when DraraTixHelper has no instance, because createBaseParams
        // reads from it.
        if (DraraTixHelper.getInstance() == null) {
            return;
        }
        // A null message is sent as the text null rather than left out.
        if (message == null) {
            message = "null";
        }

        final FormEncodingBuilder formBody = getInstance().createBaseParams();
        formBody.add("errorMessage", message);
        // The error type is sent as its ordinal. Reordering or inserting DraraTixErrorType constants
        // therefore changes the numbers sent; the third constant, for example, goes out as "2".
        formBody.add("errorTypeKey", Integer.toString(type.ordinal()));
        formBody.add("value", value);

        final String endpoint = "https://api.example/client_error_captures/create";
        final HttpRequest httpRequest = HttpRequest.createPost(endpoint, formBody);
        // The callback runs on OkHttp's thread and only logs the outcome; nothing is retried.
        httpRequest.enqueue(new Callback() {
            @Override
            public void onFailure(Request failedRequest, IOException e) {
                DraraTixLog.e(e.getMessage(), e);
            }

            @Override
            public void onResponse(Response response) {
                if (response.isSuccessful()) {
                    DraraTixLog.d("Successfully sent client error captures");
                } else {
                    DraraTixLog.e("Failed to make http request. response: " + response.toString());
                }
            }
        });
    }

    /**
     * Fields shared by every POST body; requires DraraTixHelper to be initialized with a context.
     * getOfferPlayerUrl builds the same set separately, so a field added here also has to be added
     * there.
     */
    private FormEncodingBuilder createBaseParams() {
        // No null check here: callers must make sure DraraTixHelper has an instance and a context.
        final DraraTixHelper helper = DraraTixHelper.getInstance();
        final FormEncodingBuilder formBody = new FormEncodingBuilder();

        formBody.add(PARAM_DISTRIBUTORID, helper.getDistributorId());
        formBody.add(PARAM_UID, helper.getUserId());
        // The SDK version is a fixed literal; getOfferPlayerUrl sends the same literal, so both
        // must change together.
        formBody.add(PARAM_MSDKV, "56");
        formBody.add(PARAM_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
        formBody.add(PARAM_DEVICE_TYPE, "android");
        formBody.add(PARAM_DEVICE_MODEL, Build.MODEL);
        formBody.add(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(DraraTixHelper.getContext()));
        formBody.add(PARAM_PROPERTYID, helper.getPropertyId());
        formBody.add(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());

        // The current postal code takes precedence over the one the user entered; when both are
        // null no postal field is sent.
        if (helper.getCurrentPostalCode() != null) {
            formBody.add(PARAM_POSTALCODE, helper.getCurrentPostalCode());
        } else if (helper.getEnteredPostalCode() != null) {
            formBody.add(PARAM_POSTALCODE, helper.getEnteredPostalCode());
        }

        if (helper.getCurrentCountryCode() != null) {
            formBody.add(PARAM_COUNTRYCODE, helper.getCurrentCountryCode());
        }

        if (helper.getCurrentLocation() != null) {
            // Coordinates go out as Double.toString text, for example 40.5 and -73.25.
            formBody.add(PARAM_LATITUDE, Double.toString(helper.getCurrentLocation().getLatitude()));
            formBody.add(PARAM_LONGITUDE, Double.toString(helper.getCurrentLocation().getLongitude()));
        }

        // Exactly one device identifier is sent: with an advertising ID, that ID plus the opt-out
        // flag as true or false; without one, the Android ID and no opt-out field.
        if (getGaid() != null) {
            formBody.add(PARAM_GAID, getGaid());
            formBody.add(PARAM_AD_ID_OPTED_OUT, String.valueOf(isOptedOutGaid()));
        } else {
            formBody.add(PARAM_ANDROID_ID, helper.getAndroidId());
        }

        return formBody;
    }

    /**
     * Builds one cached offer's preloaded_offers[] fields in insertion order, with booleans sent
     * as 1 or 0. Parse failures are reported only when there were no download failures, and asset
     * fields only when CacheManager has an asset for the offer's asset key. For example, a parsed
     * offer with an incomplete asset yields identifier, parsed=1, download failures, parse
     * failures if downloads were 0, last parse date, asset_complete=0 and caching failures, but no
     * size or cache date.
     */
    private static LinkedHashMap<String,String> buildPreloadedOfferParams(String identifier, OfferCacheEntity offerCacheEntity){
        Utils.assertRunningOnMainThread();

        final LinkedHashMap<String, String> params = new LinkedHashMap<>();

        //build Offer Tag preloaded offer params
        params.put(PARAM_PRELOADED_OFFERS_IDENTIFIER, identifier);
        params.put(PARAM_PRELOADED_OFFERS_PARSED, Integer.toString(offerCacheEntity.isParsed() ? 1 : 0));
        params.put(PARAM_PRELOADED_OFFERS_TAG_DOWNLOAD_FAILURES, Integer.toString(offerCacheEntity.getTagDownloadFailures()));

        if (offerCacheEntity.getTagDownloadFailures() == 0) {
            params.put(PARAM_PRELOADED_OFFERS_TAG_PARSE_FAILURES, Integer.toString(offerCacheEntity.getTagParseFailures()));
        }

        final AssetCacheEntity assetCacheEntity = CacheManager.getInstance().getAssetCacheEntity(offerCacheEntity.getAssetKey());

        if (assetCacheEntity != null) {
            //add asset preloaded offer fields
            if (offerCacheEntity.isParsed()) {
                params.put(PARAM_PRELOADED_OFFERS_LAST_PARSE_DATE, offerCacheEntity.getLastParseDate());
                params.put(PARAM_PRELOADED_OFFERS_ASSET_COMPLETE, Integer.toString(assetCacheEntity.isCacheComplete() ? 1 : 0));
                params.put(PARAM_PRELOADED_OFFERS_ASSET_CACHING_FAILURES, Integer.toString(assetCacheEntity.getAssetCachingFailures()));
            }

            // Size and cache date are sent whenever the asset is complete, even for an offer not
            // marked parsed.
            if (assetCacheEntity.isCacheComplete()) {
                params.put(PARAM_PRELOADED_OFFERS_ASSET_SIZE, Long.toString(assetCacheEntity.getLength()));
                params.put(PARAM_PRELOADED_OFFERS_LAST_CACHE_DATE, assetCacheEntity.getLastCacheDate());
            }
        }

        return params;
    }

    /**
     * Gets the offer player URL for the offer to be displayed to the user, including the
     * preloaded offer parameters of the offer.
     *
     * @param offerId     The offer ID associated with the offer
     * @param partnerCode The partner code for the player
     * @param rewardToken The Reward Token used for validating server-side callbacks
     * @return Returns the player url string that needs to be loaded in the correct offer viewer
     */
    @Override
    public String getOfferPlayerVastUrl(final String offerId, final String partnerCode, final String rewardToken) {
        Utils.assertRunningOnMainThread();

        // Offer parameters come from the shared DraraTixOfferHolder, the same source the
        // three-argument getOfferPlayerUrl uses.
        final HashMap<String, String> offerParams = DraraTixOfferHolder.getInstance().getOfferParams();
        final LinkedHashMap<String, String> additionalParams = new LinkedHashMap<>();

        Utils.assertRunningOnMainThread();

        final LinkedHashMap<String, OfferCacheEntity> offerCacheMap = CacheManager.getInstance().getOfferCacheMap();

        // Preloaded fields are added only for this offer ID and only when the cache holds a
        // non-null entry for it; otherwise the URL carries none.
        if (offerCacheMap != null && offerCacheMap.size() > 0) {
            if (offerCacheMap.containsKey(offerId)) {
                final OfferCacheEntity offerCacheEntity = offerCacheMap.get(offerId);

                if (offerCacheEntity != null) {
                    //build preloaded offer params for Offer Video parameters
                    additionalParams.putAll(buildPreloadedOfferParams(offerId, offerCacheEntity));
                }
            }
        } else {
            //clear additional params if the offerCacheMap is empty
            additionalParams.clear();
        }

        return getOfferPlayerUrl(offerParams, additionalParams, offerId, partnerCode, rewardToken);
    }

    /**
     * Gets the offer player URL for the offer to be displayed to the user.
     *
     * @param offerParams     The query parameters and values used in the offer player request
     * @param additionalParams Additional query parameters and values used in the offer player request
     * @param offerId         The offer ID associated with the offer
     * @param partnerCode     The partner code for the player
     * @param rewardToken     The Reward Token used for validating server-side callbacks
     * @return Returns the player url string that needs to be loaded in the correct offer viewer
     */
    @Override
    public String getOfferPlayerUrl(final Map<String, String> offerParams, final Map<String, String> additionalParams, String offerId, String partnerCode, String rewardToken) {
        Utils.assertRunningOnMainThread();

        // The URL is the fixed endpoint followed by the encoded query from Uri.Builder;
        // getEncodedQuery has no leading question mark, which is why the prefix ends with one.
        final StringBuilder offerUrlBuilder = new StringBuilder();

        offerUrlBuilder.append("https://api.example/");
        offerUrlBuilder.append("embedded_offers/player?");

        final Uri.Builder builder = new Uri.Builder();
        // The offer is sent with a video- prefix, so offer ID 42 becomes video-42; Uri.Builder
        // percent-encodes each key and value.
        builder.appendQueryParameter(PARAM_OFFER, "video-" + offerId)
                .appendQueryParameter(PARAM_PARTNER_CODE, partnerCode)
                .appendQueryParameter(PARAM_REWARD_TOKEN, rewardToken)
                .appendQueryParameter(PARAM_MSDKV, "56");

        Utils.assertRunningOnMainThread();

        final DraraTixHelper helperInstance = DraraTixHelper.getInstance();
        // These are the same fields as createBaseParams, but kept in a HashMap, so they appear in
        // the query in hash order rather than the order written.
        final Map<String, String> params = new HashMap<>();
        params.put(PARAM_DISTRIBUTORID, helperInstance.getDistributorId());
        params.put(PARAM_PROPERTYID, helperInstance.getPropertyId());
        params.put(PARAM_UID, helperInstance.getUserId());
        params.put(PARAM_MSDKV, "56");
        params.put(PARAM_DEVICE_OS_VERSION, Build.VERSION.RELEASE);
        params.put(PARAM_DEVICE_TYPE, "android");
        params.put(PARAM_DEVICE_MODEL, Build.MODEL);
        params.put(PARAM_CONNECTION_TYPE, DraraTixConnection.getInstance().getConnectionTypeForRequest(DraraTixHelper.getContext()));
        params.put(PARAM_BUNDLE_ID, DraraTixHelper.getContext().getPackageName());

        Utils.assertRunningOnMainThread();

        if (helperInstance.getCurrentPostalCode() != null) {
            params.put(PARAM_POSTALCODE, helperInstance.getCurrentPostalCode());
        } else if (helperInstance.getEnteredPostalCode() != null) {
            params.put(PARAM_POSTALCODE, helperInstance.getEnteredPostalCode());
        }

        if (helperInstance.getCurrentCountryCode() != null) {
            params.put(PARAM_COUNTRYCODE, helperInstance.getCurrentCountryCode());
        }

        if (helperInstance.getCurrentLocation() != null) {
            params.put(PARAM_LATITUDE, Double.toString(helperInstance.getCurrentLocation().getLatitude()));
            params.put(PARAM_LONGITUDE, Double.toString(helperInstance.getCurrentLocation().getLongitude()));
        }

        if (getGaid() != null) {
            params.put(PARAM_GAID, getGaid());
            params.put(PARAM_AD_ID_OPTED_OUT, String.valueOf(isOptedOutGaid()));
        } else {
            params.put(PARAM_ANDROID_ID, helperInstance.getAndroidId());
        }

        // appendQueryParameter adds rather than replaces, so a key that also appears in
        // offerParams or additionalParams shows up twice in the URL.
        for (String key : params.keySet()) {
            builder.appendQueryParameter(key, params.get(key));
        }

        // add in the offer params passed in
        for (String key : offerParams.keySet()) {
            // offerParams is iterated without a null check, so callers must pass a map, possibly
            // empty; its entries follow the base fields.
            builder.appendQueryParameter(key, offerParams.get(key));
        }

        //add preloaded offer parameters
        for (Map.Entry<String, String> entry : additionalParams.entrySet()) {
            // Preloaded fields come last, in the order buildPreloadedOfferParams inserted them.
            builder.appendQueryParameter(entry.getKey(), entry.getValue());
        }

        offerUrlBuilder.append(builder.build().getEncodedQuery());

        return offerUrlBuilder.toString();
    }

    @Override
    public String getOfferPlayerUrl(String offerId, String partnerCode, String rewardToken) {
        Utils.assertRunningOnMainThread();
        // An empty map for the extra parameters means this URL carries no preloaded offer fields.
        return getOfferPlayerUrl(DraraTixOfferHolder.getInstance().getOfferParams(), new HashMap<String, String>(0), offerId, partnerCode, rewardToken);
    }

    /**
     * The advertising ID accessors share the instance lock, so a value written on one thread is
     * seen by reads on another.
     */
    private synchronized void setGaid(final String gaid) {
        this.gaid = gaid;
    }

    public synchronized String getGaid() {
        return gaid;
    }

    private synchronized void setOptedOutGaid(boolean state) {
        this.optedOutGaid = state;
    }

    public synchronized boolean isOptedOutGaid() {
        return optedOutGaid;
    }

    /**
     * Assigned once in the constructor, which is why the final field needs no initializer here.
     */
    private final Gson gson;

    public Gson getGson() {
        return gson;
    }

    /**
     * Main-thread only, unlike the synchronized ID accessors; requestOffers uses this flag to
     * decide whether to run the lookup.
     */
    public boolean getGaidFetched() {
        Utils.assertRunningOnMainThread();
        return gaidFetched;
    }

    public void setGaidFetched(boolean gaidFetched) {
        Utils.assertRunningOnMainThread();
        this.gaidFetched = gaidFetched;
    }

    /**
     * Called once the advertising ID lookup has ended, whether an ID was found, none was returned
     * or Play Services is missing.
     */
    public interface OnGaidFetchedListener {
        void onGaidFetched();
    }
}
