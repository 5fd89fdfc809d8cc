/*
 * Robolectric tests of the offers video adapter, driven through the mediation coordinator by
 * network name. Each test starts the offers server through ApiHelperTest and a host activity. It
 * then requests and plays videos, takes the system's and the user's parts through watch, and
 * compares the ordered callback strings that the recorder collected. request waits until the
 * recorder has grown, so each request has given at least one callback before the next step.
 */
package com.fyber.mediation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.draratix.android.sdk.ApiHelperTest;
import com.draratix.android.sdk.DraraTixOfferActivity;
import com.draratix.api.DraraTixServer;
import com.fyber.mediation.draratix.DraraTixAdapter;
import com.fyber.mediation.draratix.rewardedvideo.DraraTixVideoMediationActivity;
import com.galritra.PlatformStartTest;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class DraraTixVideoTest {

    /**
     * Adapter configuration with both the distributor id and the property id; the last test shows
     * that start fails when only the distributor id is given.
     */
    static final Map<String, Object> DRARATIX = Map.of("DraraTixDistributorId", "dist-1", "DraraTixPropertyId", "prop-1");

    private DraraTixServer server;
    private Activity activity;
    /**
     * JUnit builds a new test instance for each test, so this recorder's calls list starts empty
     * every time.
     */
    private final MediationCoordinatorTest.Recorder listener = new MediationCoordinatorTest.Recorder();

    @Before
    public void start() throws Exception {
        server = ApiHelperTest.startServer();
        activity = MediationCoordinatorTest.start();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Requests a DraraTix video and waits for the answer, as the mediation SDK does. */
    static void request(Activity activity, MediationCoordinatorTest.Recorder listener) {
        // Counting before the request lets the wait ignore callbacks from earlier requests in the
        // same test.
        final int answers = listener.calls.size();
        MediationCoordinator.instance.requestVideo(activity, "DraraTix", new HashMap<>(), listener);
        PlatformStartTest.idleUntil(() -> listener.calls.size() > answers);
    }

    /**
     * The system's and the user's side of a played DraraTix video: opens the screen that playVideo
     * started and the offer screen that it starts, lets the user act there and hands the offer
     * screen's result back. Returns the mediation screen.
     */
    static Activity watch(Activity activity, Consumer<DraraTixOfferActivity> user) {
        // The mediation screen is built from the intent that the host activity last started, since
        // Robolectric never launches started activities by itself.
        final Activity screen = Robolectric.buildActivity(DraraTixVideoMediationActivity.class,
                shadowOf(activity).getNextStartedActivity()).setup().get();
        // The mediation screen starts the offer activity for a result, and that same intent builds
        // the offer screen.
        final ShadowActivity.IntentForResult offer = shadowOf(screen).getNextStartedActivityForResult();
        final DraraTixOfferActivity offerScreen = Robolectric.buildActivity(DraraTixOfferActivity.class, offer.intent).setup().get();
        user.accept(offerScreen);
        // This hands the offer screen's result code and intent back, as the system would once it
        // finishes, and the mediation screen reacts to them.
        shadowOf(screen).receiveResult(offer.intent, shadowOf(offerScreen).getResultCode(), shadowOf(offerScreen).getResultIntent());
        return screen;
    }

    static WebView page(Activity offerScreen) {
        // The page is taken as the first child of the content view, so this depends on the offer
        // screen adding its WebView first.
        return (WebView) ((ViewGroup) offerScreen.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** The player page's script, at the offer's end. */
    static void pageEnds(DraraTixOfferActivity offerScreen, String outcome) {
        ((DraraTixOfferActivity.Bridge) shadowOf(page(offerScreen)).getJavascriptInterface(DraraTixOfferActivity.BRIDGE)).finishOffer(outcome);
    }

    @Test
    public void anOfferIsPreparedShownAndCompletesTheVideo() throws Exception {
        // This request gives the first callback, Success; playVideo then adds Started, Completed
        // and Closed.
        request(activity, listener);
        MediationCoordinator.instance.playVideo(activity, "DraraTix", new HashMap<>(), listener);
        final String[] played = new String[1];
        final Activity screen = watch(activity, offerScreen -> {
            played[0] = shadowOf(page(offerScreen)).getLastLoadedUrl();
            pageEnds(offerScreen, DraraTixOfferActivity.OUTCOME_COMPLETED);
        });

        // The player page is the server's player path with offer=video-1001 and the token tok-1001
        // from the canned answer.
        assertTrue(played[0], played[0].startsWith(server.url() + "embedded_offers/player?offer=video-1001&partner_code=dist-1&reward_token=tok-1001&"));
        assertEquals(List.of("DraraTix DraraTix Success", "DraraTix DraraTix Started", "DraraTix DraraTix Completed",
                "DraraTix DraraTix Closed"), listener.calls);
        // Once the offer is completed, the mediation screen finishes itself.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void noOfferIsNoFillAndACancelOrAnErrorClosesTheScreen() throws Exception {
        // A no-offers answer and a 500 both report NoVideoAvailable; only the third request, which
        // has offers, gives Success.
        server.answerOffers(200, DraraTixServer.NO_OFFERS);
        request(activity, listener);
        server.answerOffers(500, "{}");
        request(activity, listener);
        server.answerOffers(200, DraraTixServer.OFFERS);
        request(activity, listener);
        MediationCoordinator.instance.playVideo(activity, "DraraTix", new HashMap<>(), listener);
        // Pressing back on the offer screen cancels: the callbacks are Started and then Closed,
        // with neither Completed nor Error.
        assertTrue(watch(activity, Activity::onBackPressed).isFinishing());
        // Each play needs its own successful request first, so another Success comes before the
        // error case.
        request(activity, listener);
        MediationCoordinator.instance.playVideo(activity, "DraraTix", new HashMap<>(), listener);
        // A page load error is reported as Error before Closed, and the mediation screen still
        // finishes.
        assertTrue(watch(activity, offerScreen -> shadowOf(page(offerScreen)).getWebViewClient()
                .onReceivedError(page(offerScreen), -2, "host lookup failed", "")).isFinishing());

        assertEquals(List.of("DraraTix DraraTix NoVideoAvailable", "DraraTix DraraTix NoVideoAvailable",
                "DraraTix DraraTix Success", "DraraTix DraraTix Started", "DraraTix DraraTix Closed",
                "DraraTix DraraTix Success", "DraraTix DraraTix Started", "DraraTix DraraTix Error",
                "DraraTix DraraTix Closed"), listener.calls);
    }

    @Test
    public void theAdapterStartsOnlyWithItsIds() {
        // With only the distributor id, start returns false.
        assertFalse(new DraraTixAdapter().start(activity, Map.of("DraraTixDistributorId", "dist-1")));
        assertTrue(new DraraTixAdapter().start(activity, DRARATIX));
    }
}
