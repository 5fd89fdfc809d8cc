package com.fyber.mediation;

import android.app.Activity;

import com.draratix.android.sdk.ApiHelperTest;
import com.draratix.android.sdk.DraraTixOfferActivity;
import com.draratix.api.DraraTixServer;
import com.nativex.msdk.out.MVRewardVideoHandler;
import com.pelmevex.android.PelmevexTestBase;
import com.pelmevex.android.service.PelmeVexService;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The mediation's start (README): plays the mediation SDK's part only. With an activity it starts
 * the adapters and waits for the start, then, for each network, asks whether it offers videos,
 * requests one and plays it, and prints what the listeners receive. Each network's side (a video
 * filled, the user watching it to its end) is played by its stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MediationExample {

    /** The Pelmevex SDK's service, which the system runs for the adapter. */
    private static ServiceController<PelmeVexService> pelmevex;

    @Test
    public void start() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediationCoordinatorTest.configure();
        MediationCoordinator.instance.start(activity);
        System.out.println("Mediation started: " + MediationCoordinator.instance.getStartFuture().get());
        ShadowLooper.idleMainLooper();

        play(activity, "Nativex", () -> MVRewardVideoHandler.closeShownVideo(true));
        DraraTixServer offersApi = ApiHelperTest.startServer();
        play(activity, "DraraTix", () -> DraraTixVideoTest.watch(activity,
                offerScreen -> DraraTixVideoTest.pageEnds(offerScreen, DraraTixOfferActivity.OUTCOME_COMPLETED)));
        offersApi.stop();
        pelmevex = PelmevexVideoTest.startSdk(activity);
        play(activity, "Pelmevex", () -> PelmevexVideoTest.watch(activity, pelmevex.get(), PelmevexVideoTest::rewardAndClose));
        pelmevex.destroy();
    }

    private static void play(Activity activity, String network, Runnable watch) throws InterruptedException {
        MediationCoordinator mediation = MediationCoordinator.instance;
        boolean supported = mediation.isSupported(network, AdFormat.VIDEO);
        System.out.println(network + " offers videos: " + supported);
        MediationCoordinatorTest.Recorder listener = new MediationCoordinatorTest.Recorder();
        mediation.requestVideo(activity, network, new HashMap<>(), listener);
        for (int i = 0; i < 500 && listener.calls.isEmpty(); i++) { // DraraTix and Pelmevex answer over HTTP
            if (pelmevex != null) {
                PelmevexTestBase.runService(pelmevex.get());
            }
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        mediation.playVideo(activity, network, new HashMap<>(), listener);
        ShadowLooper.idleMainLooper();
        if (supported) {
            watch.run();
            ShadowLooper.idleMainLooper();
        }
        for (String call : listener.calls) {
            System.out.println("Listener got: " + call);
        }
    }
}
