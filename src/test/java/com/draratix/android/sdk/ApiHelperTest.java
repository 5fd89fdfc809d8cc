/*
 * Robolectric tests of ApiHelper against a local offers server. Before each test, the server is
 * started, the SDK is initialized with a distributor id, a property id and a user id, and
 * ApiHelper is reset. The tests then drive requests and reports and check two things: the path and
 * form body that the server recorded, and the objects parsed from its canned answers. startServer
 * and request are static so that the mediation video tests can reuse the same server setup and the
 * same wait-for-callback pattern.
 */
package com.draratix.android.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;

import com.draratix.android.sdk.api.data.ImmutableList;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.api.data.Requirement;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.BaseThreadPoolExecutor;
import com.draratix.android.sdk.utility.CacheManager;
import com.draratix.android.sdk.utility.DraraTixErrorType;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.HttpRequest;
import com.draratix.android.sdk.utility.IApiHelper;
import com.draratix.api.DraraTixServer;
import com.galritra.PlatformStartTest;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.squareup.okhttp.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ApiHelperTest {
    /**
     * A new server for each test: start replaces it and stop shuts it, so no recorded posts carry
     * over between tests.
     */
    private DraraTixServer server;

    /**
     * Starts the stand-in offers API and points the SDK at it; plays the device's side too: its
     * Android id (Robolectric's device has none).
     */
    public static DraraTixServer startServer() throws IOException {
        // The server must be listening before its url() is written to the base URL property that
        // HttpRequest reads, so that every request from the SDK lands on it.
        final DraraTixServer server = DraraTixServer.start();
        System.setProperty(HttpRequest.BASE_URL_SETTING, server.url());
        // This is the value the form carries as android_id=a1b2c3. The location test shows that
        // the form leaves it out once an advertising id is present.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        return server;
    }

    @Before
    public void start() throws Exception {
        server = startServer();
        // These ids show up in the posts as distributorid=dist-1, propertyid=prop-1 and
        // uid=user-1, and the assertions below match exactly those.
        DraraTixHelper.initialize(RuntimeEnvironment.getApplication(), "dist-1", "prop-1", "user-1");
        ApiHelper.reset();
    }

    @After
    public void stop() {
        server.stop();
        // This clears the advertising id set by the location test, so that later posts go back to
        // sending android_id, as the first test expects.
        AdvertisingIdClient.setDeviceAdvertisingId(null);
    }

    /** Requests offers and waits for the answer: the response, or "failure code error". */
    static Object request(Map<String, String> params, List<DraraTixReward> rewards) {
        // The slot is a one-element array because the anonymous callback can only write through an
        // effectively final local; null means that no answer has arrived yet.
        final Object[] answer = new Object[1];
        // Every request uses context START, hash-1 and view-1, which the first test finds in the
        // form as context=start, post_view_offer_id_hash=hash-1 and post_view_viewing_id=view-1.
        ApiHelper.getInstance().requestOffers(params, rewards, ApiHelper.START, "hash-1", "view-1",
                new IApiHelper.OnComplete<OffersAvailableResponse>() {
                    public void onSuccess(OffersAvailableResponse result, Response response) {
                        answer[0] = result;
                    }

                    public void onFailure(int code, Exception error) {
                        // Only the simple class name of the exception is kept, with no message, so
                        // tests compare short strings such as "failure 500 Exception".
                        answer[0] = "failure " + code + " " + error.getClass().getSimpleName();
                    }
                });
        // The test thread blocks here until one of the two callbacks has filled the slot.
        PlatformStartTest.idleUntil(() -> answer[0] != null);
        return answer[0];
    }

    @Test
    public void requestOffersPostsTheFormAndParsesTheAnswer() throws Exception {
        // The map is copied into a HashMap because requestOffers writes the post-view hash back
        // into it, as the check below shows; a bare Map.of map is immutable.
        final Map<String, String> params = new HashMap<>(Map.of("placement", "level_end"));
        final OffersAvailableResponse response = (OffersAvailableResponse) request(params,
                List.of(new DraraTixReward("Coins", 7, 0.05, 3), new DraraTixReward(null, 8, 0.5, 1)));

        final String post = server.nextPost();
        // The recorded post is the path, a space, then the body. The body has to open with
        // distributorid, uid and msdkv in that order; the other fields are only checked for being
        // present.
        assertTrue(post, post.startsWith("/embedded_offers/offers_available_json distributorid=dist-1&uid=user-1&msdkv=56&"));
        // Each field is wrapped in & so that a match cannot be the tail or head of a longer name
        // or value; context=start is matched without a trailing &.
        for (String field : new String[] {"&device_type=android&", "&propertyid=prop-1&", "&bundle_id=com.galritra&",
                "&android_id=a1b2c3&", "&placement=level_end&", "&post_view_offer_id_hash=hash-1&", "&post_view_viewing_id=view-1&",
                "&rewards[][title]=Coins&rewards[][reward_id]=7&rewards[][value_in_dollars]=0.05&rewards[][max_quantity]=3"
                        + "&rewards[][reward_id]=8&", "&context=start"}) {
            assertTrue(field, post.contains(field));
        }
        assertEquals("hash-1", params.get(ApiHelper.POST_VIEW_OFFER_ID_HASH));

        // Every value here comes from the server's canned OFFERS body. Offer 1001 yields token
        // tok-1001 and a vast tag URL ending in /1001.
        assertEquals("tok-1001", response.getOffer().getRewardToken());
        assertEquals(8, response.getOffer().getOfferInitiationTimeout());
        final Requirement requirement = response.getRequiredInformation().get(0);
        assertEquals(Requirement.Type.Date, requirement.getType());
        assertEquals("yyyy", requirement.getValues().get(0).getValue());
        assertEquals("https://api.example/vast_tags/1001", response.getOffersToPreload().get(0).getVastTagUrl());
        // The delta is 0 because 1.5 is exact in float.
        assertEquals(1.5f, response.getUiComponents().getUserInfoForm().getSubmit_button_image().get(0).getImage().getScale(), 0);
        assertEquals("No offer now", response.getUiComponents().getNoOffer().getTitle());
        assertTrue(response.hasLoadingScreen());
        assertEquals(300, response.getInventoryCacheTimeoutInSecs());

        // The offers to preload go out with the next request.
        CacheManager.getInstance().addOffersToPreload(response.getOffersToPreload());
        // This request sends no params and no rewards. Its form lists offer 1001 as preloaded,
        // with parsed=0 and both failure counts at 0.
        request(new HashMap<>(), null);
        assertTrue(server.nextPost().contains("&preloaded_offers[][identifier]=1001&preloaded_offers[][parsed]=0"
                + "&preloaded_offers[][tag_download_failures]=0&preloaded_offers[][tag_parse_failures]=0&context=start"));
    }

    @Test
    public void aFailedAnswerOrNoServerEndsInOnFailure() throws Exception {
        // Each failure kind has its own code and exception. A 500 status gives "failure 500
        // Exception". A 200 whose JSON Gson cannot map gives JsonSyntaxException. An empty 200
        // body gives a plain Exception.
        server.answerOffers(500, "{}");
        assertEquals("failure 500 Exception", request(new HashMap<>(), null));
        server.answerOffers(200, "{\"offers_available\":7}");
        assertEquals("failure 200 JsonSyntaxException", request(new HashMap<>(), null));
        server.answerOffers(200, "");
        assertEquals("failure 200 Exception", request(new HashMap<>(), null));
        // With the server down there is no HTTP status at all, so the code reported is 0, with a
        // ConnectException.
        server.stop();
        assertEquals("failure 0 ConnectException", request(new HashMap<>(), null));
    }

    @Test
    public void baseFieldsCarryTheAdvertisingIdAndTheLocation() throws Exception {
        // With ad tracking limited, the advertising id is still sent, and ad_id_opted_out=true is
        // added to the form.
        AdvertisingIdClient.setDeviceAdvertisingId("gaid-1");
        AdvertisingIdClient.setLimitAdTrackingEnabled(true);
        final Context context = RuntimeEnvironment.getApplication();
        // The coarse location permission and a last known network fix let the form carry
        // latitude=48.5 and longitude=2.25. The finally block takes back the permission and the
        // tracking flag even if the request fails.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
        final Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(48.5);
        location.setLongitude(2.25);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
        try {
            request(new HashMap<>(), null);
        } finally {
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_COARSE_LOCATION);
            AdvertisingIdClient.setLimitAdTrackingEnabled(false);
        }
        final String post = server.nextPost();
        assertTrue(post, post.contains("&latitude=48.5&longitude=2.25&gaid=gaid-1&ad_id_opted_out=true&"));
        // Once an advertising id is present, android_id is left out of the form, unlike in the
        // first test.
        assertFalse(post.contains("android_id"));
    }

    @Test
    public void reportsReachTheServerWithTheirFields() throws Exception {
        final ApiHelper api = ApiHelper.getInstance();
        // The numbers after the image URL are width 320, height 50, x 4 and y 10. They close the
        // body in that order as image_width, image_height, image_x and image_y.
        api.sendTrackImpression("trk-9", "1001", "https://api.example/i.png", 320, 50, 4, 10);
        assertTrue(server.nextPost().matches("/trackings/trk-9 distributorid=dist-1&.*&offer=1001"
                + "&image_url=https://api.example/i.png&image_width=320&image_height=50&image_x=4&image_y=10"));
        // Without an offer id and an image URL, no image fields are sent, even though the sizes
        // are passed.
        api.sendTrackImpression("trk-9", null, null, 320, 50, 4, 10);
        assertFalse(server.nextPost().contains("image_width"));
        api.sendTrackWebViewImpression("https://example.org/page", "view-3");
        assertTrue(server.nextPost().matches("/web_traffic_url_visits/create distributorid=dist-1&.*&url=https://example.org/page&viewing_id=view-3"));
        // A null message goes out as the text null, and this error type is sent as errorTypeKey=1.
        api.sendClientError(DraraTixErrorType.HYPRErrorTypeThreadError, null, "logs");
        assertTrue(server.nextPost().matches("/client_error_captures/create distributorid=dist-1&.*&errorMessage=null&errorTypeKey=1&value=logs"));
    }

    @Test
    public void aListChangeOrAFailingTaskSendsAClientError() throws Exception {
        // add on an ImmutableList does not throw here; it reports a client error with key 0, the
        // message shown below and an empty value.
        new ImmutableList<>(new String[] {"a"}).add("b");
        assertTrue(server.nextPost().contains("&errorMessage=Adding on Immutable list&errorTypeKey=0&value="));
        // The task's exception becomes a client error naming the pool, worker, and the throwable,
        // with errorTypeKey=1; the returned Future is never read.
        BaseThreadPoolExecutor.newFixedThreadPool("worker", 1).submit(() -> {
            throw new IOException("disk full");
        });
        assertTrue(server.nextPost().contains("&errorMessage=Exception in worker, throwable: java.io.IOException: disk full&errorTypeKey=1&"));
    }

    @Test
    public void playerUrlsCarryTheOfferAndTheBaseFields() throws Exception {
        // The offer params stored on the holder are what the player URL carries, as
        // placement=shop.
        DraraTixOfferHolder.getInstance().setOfferParams(new HashMap<>(Map.of("placement", "shop")));
        final Uri player = Uri.parse(ApiHelper.getInstance().getOfferPlayerUrl("1001", "dist-1", "tok-1"));
        // Offer 1001 becomes offer=video-1001, and partner_code and reward_token come from the
        // arguments dist-1 and tok-1.
        assertTrue(player.toString().startsWith(
                "https://api.example/embedded_offers/player?offer=video-1001&partner_code=dist-1&reward_token=tok-1&msdkv=56&"));
        assertEquals("user-1", player.getQueryParameter("uid"));
        assertEquals("prop-1", player.getQueryParameter("propertyid"));
        assertEquals("shop", player.getQueryParameter("placement"));
        // Nothing has been cached yet, so this URL names no preloaded offer.
        assertNull(player.getQueryParameter("preloaded_offers[][identifier]"));

        // This caches the preload list from a live response. The VAST URL for 1001 then names it
        // as preloaded, while the one for 1002, which is not in the cache, names none.
        CacheManager.getInstance().addOffersToPreload(((OffersAvailableResponse) request(new HashMap<>(), null)).getOffersToPreload());
        final Uri vast = Uri.parse(ApiHelper.getInstance().getOfferPlayerVastUrl("1001", "dist-1", "tok-1"));
        assertEquals("video-1001", vast.getQueryParameter("offer"));
        assertEquals("1001", vast.getQueryParameter("preloaded_offers[][identifier]"));
        assertNull(Uri.parse(ApiHelper.getInstance().getOfferPlayerVastUrl("1002", "dist-1", "tok-2"))
                .getQueryParameter("preloaded_offers[][identifier]"));
    }

    @Test
    public void aResponseSurvivesAParcelAndDifferentOnesDiffer() {
        // Both the offers body and the no-offers body have to come back from a Parcel equal to
        // what went in.
        for (String json : new String[] {DraraTixServer.OFFERS, DraraTixServer.NO_OFFERS}) {
            final OffersAvailableResponse response = ApiHelper.getInstance().getGson().fromJson(json, OffersAvailableResponse.class);
            final Parcel parcel = Parcel.obtain();
            response.writeToParcel(parcel, 0);
            // This rewinds to the first written byte; without it, createFromParcel would start
            // reading at the end of the data.
            parcel.setDataPosition(0);
            final OffersAvailableResponse copy = OffersAvailableResponse.CREATOR.createFromParcel(parcel);
            assertEquals(response, copy);
            assertEquals(response.hasRequiredInformation(), copy.hasRequiredInformation());
        }
        final OffersAvailableResponse offers = ApiHelper.getInstance().getGson().fromJson(DraraTixServer.OFFERS, OffersAvailableResponse.class);
        assertNotEquals(offers, ApiHelper.getInstance().getGson().fromJson(DraraTixServer.NO_OFFERS, OffersAvailableResponse.class));
        // Changing only one title color, or only the tiled flag, makes two responses unequal,
        // which shows that equals reaches these nested UI fields.
        assertNotEquals(offers, ApiHelper.getInstance().getGson().fromJson(
                DraraTixServer.OFFERS.replace("\"title_color\":\"#FFFFFF\",\"title_size\":18", "\"title_color\":\"#FF0000\",\"title_size\":18"),
                OffersAvailableResponse.class));
        assertNotEquals(offers, ApiHelper.getInstance().getGson().fromJson(
                DraraTixServer.OFFERS.replace("\"tiled\":0", "\"tiled\":1"), OffersAvailableResponse.class));

        // Equal images and values of two reads are one member of a hash set.
        final OffersAvailableResponse again = ApiHelper.getInstance().getGson().fromJson(DraraTixServer.OFFERS, OffersAvailableResponse.class);
        assertEquals(1, new HashSet<>(List.of(offers.getUiComponents().getUserInfoForm().getSubmit_button_image().get(0).getImage(),
                again.getUiComponents().getUserInfoForm().getSubmit_button_image().get(0).getImage())).size());
        assertEquals(1, new HashSet<>(List.of(offers.getRequiredInformation().get(0).getValues().get(0),
                again.getRequiredInformation().get(0).getValues().get(0))).size());
    }
}
