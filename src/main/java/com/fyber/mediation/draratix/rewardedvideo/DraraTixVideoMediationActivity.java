/*
 * Shows the stored ad's DraraTix presentation on the first resume. It then waits for the offer
 * activity's result, hands that result to the SDK helper, and closes itself once the offer is
 * completed or closed.
 */
package com.fyber.mediation.draratix.rewardedvideo;

import android.app.Activity;
import android.content.Intent;

import com.fyber.mediation.draratix.session.CurrentAdHolder;
import com.fyber.utils.FyberLogger;
import com.draratix.android.sdk.DraraTixHelper;
import com.draratix.android.sdk.DraraTixOfferActivity;
import com.draratix.android.sdk.DraraTixPresentation;

/**
 * Hosts the DraraTix presentation for the ad stored in CurrentAdHolder, which must be set before
 * this activity starts.
 */
public class DraraTixVideoMediationActivity extends Activity {
    private static final String tag = DraraTixVideoMediationActivity.class.getSimpleName();

    /**
     * Stops the presentation from being shown again on later resumes, such as returning from the
     * offer activity.
     */
    private boolean shown = false;

    @Override
    protected void onResume() {
        super.onResume();
        if (!shown) {
            shown = true;
            showPresentation();
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        FyberLogger.debug(tag, "onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        final DraraTixVideoAd videoAd = CurrentAdHolder.getInstance().getVideoAd();
        // Every result goes to the helper, with the stored ad as listener, before the close check
        // below.
        DraraTixHelper.processActivityResult(DraraTixVideoMediationActivity.this, requestCode, resultCode, data, videoAd);

        // Result codes 1 and 2 end the presentation and close this activity
        if (resultCode == DraraTixOfferActivity.RESULT_COMPLETED || resultCode == DraraTixOfferActivity.RESULT_CLOSED) {
            // Lets the ad report dismissal before this activity finishes.
            videoAd.onActivityFinished();
            finish();
        }
    }

    private void showPresentation() {
        final DraraTixPresentation presentation = CurrentAdHolder.getInstance().getVideoAd().getPresentation();
        // When the ad holds no presentation, nothing is shown and the activity stays open.
        if (presentation != null) {
            presentation.show(this);
        }
    }
}
