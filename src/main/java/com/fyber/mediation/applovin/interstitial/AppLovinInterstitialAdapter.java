/*
 * Adapts the AppLovin interstitial SDK to the mediation base class. It turns base-class load and
 * show calls into SDK calls, and SDK callbacks back into notify events. load reports loaded at
 * once if an ad is already ready for the held activity; otherwise it asks the ad service for the
 * next interstitial, with this object as the listener, and adReceived or failedToReceiveAd then
 * finish the load. show builds a dialog, registers this object as its load, display and click
 * listener, and displays it, so adDisplayed, adHidden and adClicked follow.
 */
package com.fyber.mediation.applovin.interstitial;

import android.app.Activity;
import android.content.Context;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdSize;
import com.applovin.sdk.AppLovinSdk;

import com.fyber.ads.interstitials.mediation.BaseInterstitialAdapter;
import com.fyber.mediation.applovin.AppLovinMediationAdapter;
import com.fyber.utils.Logger;

import java.lang.ref.WeakReference;

public class AppLovinInterstitialAdapter extends BaseInterstitialAdapter<AppLovinMediationAdapter> implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener {
    private static final String LOG_TAG = "a";
    /**
     * Held weakly so the adapter does not keep the activity alive; once it has been cleared, load
     * reports an error instead of loading.
     */
    private final WeakReference<Activity> activityRef;
    private AppLovinSdk sdk;

    public AppLovinInterstitialAdapter(AppLovinMediationAdapter owner, Activity activity, AppLovinSdk sdk) {
        super(owner);
        this.activityRef = new WeakReference<>(activity);
        this.sdk = sdk;
    }

    @Override
    public void show(Activity activity) {
        // Readiness is checked against the activity passed in here, not the one held since
        // construction; if nothing is ready the caller gets a show error rather than a dialog.
        if (AppLovinInterstitialAd.isAdReadyToDisplay(activity)) {
            AppLovinInterstitialAdDialog dialog = AppLovinInterstitialAd.create(this.sdk, activity);
            dialog.setAdLoadListener(this);
            dialog.setAdDisplayListener(this);
            dialog.setAdClickListener(this);
            dialog.show();
            return;
        }
        notifyShowError("Trying to show not available ad!");
    }

    @Override
    protected void load(Context context) {
        Activity activity = this.activityRef.get();
        if (activity != null) {
            if (AppLovinInterstitialAd.isAdReadyToDisplay(activity)) {
                notifyLoaded();
            } else {
                this.sdk.getAdService().loadNextAd(AppLovinAdSize.INTERSTITIAL, this);
            }
        } else {
            notifyError("The activity reference is null");
        }
    }

    @Override
    public void adReceived(AppLovinAd ad) {
        Logger.info(LOG_TAG, "AppLovin adReceived");
        notifyLoaded();
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // Code 204 is treated as no fill and reported through notifyNoFill; any other code becomes
        // a generic error carrying the number, e.g. 500 gives "AppLovin failedToReceiveAd with
        // errorCode 500".
        if (errorCode == 204) {
            Logger.info(LOG_TAG, "AppLovin failedToReceiveAd: No Fill");
            notifyNoFill();
            return;
        }
        notifyError("AppLovin failedToReceiveAd with errorCode " + errorCode);
    }

    @Override
    public void adDisplayed(AppLovinAd ad) {
        Logger.info(LOG_TAG, "AppLovin adDisplayed");
        notifyDisplayed();
    }

    @Override
    public void adHidden(AppLovinAd ad) {
        Logger.info(LOG_TAG, "AppLovin adHidden");
        notifyHidden();
    }

    @Override
    public void adClicked(AppLovinAd ad) {
        Logger.info(LOG_TAG, "AppLovin adClicked");
        notifyClicked();
    }
}
