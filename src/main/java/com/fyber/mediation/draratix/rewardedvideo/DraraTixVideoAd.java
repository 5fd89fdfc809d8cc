/*
 * Bridges the DraraTix SDK to the rewarded video mediation flow. requestVideo makes a new
 * presentation and prepares it on the main thread, and the offer callbacks turn the result into a
 * validation result. startVideo publishes this ad through CurrentAdHolder and opens
 * DraraTixVideoMediationActivity, which shows the presentation. Offer callbacks clear the
 * presentation field, and startVideo fails whenever that field is null.
 */
package com.fyber.mediation.draratix.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.ads.videos.mediation.VideoShowError;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.draratix.DraraTixAdapter;
import com.fyber.mediation.draratix.session.CurrentAdHolder;
import com.fyber.utils.FyberLogger;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixPresentation;
import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;

/**
 * DraraTix rewarded video; also receives the SDK's offer and presentation callbacks.
 */
public class DraraTixVideoAd extends RewardedVideoMediationAdapter<DraraTixAdapter> implements DraraTixHelper.DraraTixListener, OnOffersAvailableResponseListener {
    private static final String tag = DraraTixVideoAd.class.getSimpleName();

    private DraraTixPresentation presentation = null;
    private Handler handler;

    public DraraTixVideoAd(DraraTixAdapter adapter) {
        super(adapter);
        // Bound to the main looper so prepare always runs on the UI thread, whichever thread calls
        // requestVideo(Context).
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void requestVideo(Context context) {
        // Each request replaces any earlier presentation, so one left over from a previous request
        // is dropped.
        presentation = new DraraTixPresentation();
        // Posted rather than run directly, so requestVideo returns at once and prepare happens
        // later on the main thread.
        handler.post(new PrepareRunnable());
    }

    @Override
    public void startVideo(Activity activity) {
        if (presentation == null) {
            FyberLogger.error(tag, "Unable to show ad. The ad was null.");
            fail();
        } else {
            // Must come before startActivity, because the activity reads the ad back from the
            // holder in onResume and onActivityResult.
            CurrentAdHolder.getInstance().setVideoAd(this);

            Intent intent = new Intent(activity, DraraTixVideoMediationActivity.class);
            activity.startActivity(intent);

            // Reported as soon as the launch is requested; startActivity is asynchronous, so the
            // presentation is not on screen yet.
            show();
        }
    }

    void onActivityFinished() {
        dismiss();
    }

    @Override
    public void onNoContentAvailable() {
        notifyShowError(VideoShowError.NoVideo);
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        FyberLogger.debug(tag, "Offer has been cancelled");
        // Clearing the presentation makes a later show attempt take the null branch in
        // startVideo(Activity).
        presentation = null;
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        // Cleared before completion is reported, so this presentation cannot be shown again.
        presentation = null;
        complete();
    }

    @Override
    public void onUserOptedOut() {
        FyberLogger.debug(tag, "User opted out");
        presentation = null;
    }

    @Override
    public void onError(int errorCode, Exception error) {
        FyberLogger.error(tag, "There was an error while requesting the ad. Error code: " + errorCode);
        error.printStackTrace();
        fail();
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        notifyValidation(VideoValidationResult.NoVideoAvailable);
    }

    @Override
    public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        // A response without an offer counts as no video, so Success needs a non-null offer.
        notifyValidation(offersAvailableResponse.getOffer() != null ? VideoValidationResult.Success : VideoValidationResult.NoVideoAvailable);
    }

    DraraTixPresentation getPresentation() {
        return presentation;
    }

    /**
     * Reads the presentation field when it runs, not when it is posted, and passes this ad as the
     * SDK's callback receiver.
     */
    class PrepareRunnable implements Runnable {
        @Override
        public void run() {
            presentation.prepare(DraraTixVideoAd.this);
        }
    }

}
