package com.fyber.mediation.draratix.rewardedvideo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.fyber.ads.videos.b.b_2;
import com.fyber.ads.videos.b.c_2;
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
public class DraraTixVideoAd extends com.fyber.ads.videos.b.a_2<DraraTixAdapter> implements DraraTixHelper.DraraTixListener, OnOffersAvailableResponseListener {
    private static final String tag = DraraTixVideoAd.class.getSimpleName();

    private DraraTixPresentation presentation = null;
    private Handler handler;

    public DraraTixVideoAd(DraraTixAdapter adapter) {
        super(adapter);
        // Bound to the main looper so prepare always runs on the UI thread, whichever thread calls
        // a(Context).
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public void a(Context context) {
        // Created here, before posting, so the posted prepare call has a presentation to use.
        presentation = new DraraTixPresentation();
        handler.post(new PrepareRunnable());
    }

    @Override
    public void a(Activity activity) {
        if (presentation == null) {
            FyberLogger.error(tag, "Unable to show ad. The ad was null.");
            f();
        } else {
            // Stored before the activity starts, because the activity reads the ad from the holder
            // in onResume.
            CurrentAdHolder.getInstance().setVideoAd(this);

            Intent intent = new Intent(activity, DraraTixVideoMediationActivity.class);
            activity.startActivity(intent);

            d();
        }
    }

    void onActivityFinished() {
        e();
    }

    @Override
    public void onNoContentAvailable() {
        a(b_2.NoVideo);
    }

    @Override
    public void onOfferCancelled(Offer offer) {
        FyberLogger.debug(tag, "Offer has been cancelled");
        // Clearing the presentation makes a later show attempt take the null branch in
        // a(Activity).
        presentation = null;
    }

    @Override
    public void onOfferCompleted(Offer offer) {
        presentation = null;
        c();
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
        f();
    }

    @Override
    public void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        a(c_2.NoVideoAvailable);
    }

    @Override
    public void onOffersAvailable(OffersAvailableResponse offersAvailableResponse) {
        // A response without an offer counts as no video available.
        a(offersAvailableResponse.getOffer() != null ? c_2.Success : c_2.NoVideoAvailable);
    }

    DraraTixPresentation getPresentation() {
        return presentation;
    }

    class PrepareRunnable implements Runnable {
        @Override
        public void run() {
            presentation.prepare(DraraTixVideoAd.this);
        }
    }

}
