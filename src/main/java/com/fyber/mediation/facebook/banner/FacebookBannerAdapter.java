/*
 * Exposes a Facebook AdView as a mediated banner: the constructor registers this adapter as the
 * view's listener, and its callbacks forward load, click and error events to the banner base
 * class.
 */
package com.fyber.mediation.facebook.banner;

import android.view.View;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdView;

import com.fyber.ads.banners.mediation.BaseBannerAdapter;

public class FacebookBannerAdapter extends BaseBannerAdapter implements AdListener {
    private AdView adView;

    public FacebookBannerAdapter(AdView adView) {
        this.adView = adView;
        adView.setAdListener(this);
    }

    @Override
    public View getView() {
        return this.adView;
    }

    @Override
    public void onError(Ad ad, AdError adError) {
        // The message joins the SDK's code and text, e.g. code 7 with message "x" gives "Facebook
        // ad error (7): x".
        notifyError("Facebook ad error (" + adError.getErrorCode() + "): " + adError.getErrorMessage());
    }

    @Override
    public void onAdLoaded(Ad ad) {
        notifyLoaded();
    }

    @Override
    public void onAdClicked(Ad ad) {
        notifyClicked();
    }

    @Override
    public void onLoggingImpression(Ad ad) {
    }
}
