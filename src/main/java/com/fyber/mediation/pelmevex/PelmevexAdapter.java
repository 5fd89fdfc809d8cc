package com.fyber.mediation.pelmevex;

import android.app.Activity;

import com.fyber.ads.banners.mediation.BannerMediationAdapter;
import com.fyber.ads.interstitials.mediation.InterstitialMediationAdapter;
import com.fyber.ads.videos.mediation.RewardedVideoMediationAdapter;
import com.fyber.mediation.MediationAdapter;
import com.fyber.mediation.annotations.AdapterDefinition;
import com.fyber.mediation.pelmevex.rv.PelmevexVideoAdapter;
import com.fyber.mediation.pelmevex.session.PelmevexSession;
import com.fyber.utils.FyberLogger;
import com.fyber.utils.StringUtils;
import com.pelmevex.android.api.IAdEventsListener;
import com.pelmevex.android.api.PelmevexAPI;

import java.util.Map;

/**
 * PelmeVex mediation adapter.
 */
@AdapterDefinition(name = "Pelmevex",
                   apiVersion = 5,
                   version = "1.8.2-r1",
                   sdkFeatures = {"banners", "blended"})
public class PelmevexAdapter extends MediationAdapter implements IAdEventsListener {
    private static final String tag = PelmevexAdapter.class.getSimpleName();

    // Adapter's name
    protected static final String PELMEVEX_MEDIATION_NAME = "Pelmevex";

    // Adapter version
    protected static final String PELMEVEX_ADAPTER_VERSION = "1.8.2-r1";

    // Rewarded video ads handler
    private PelmevexVideoAdapter videoAd;

    /**
     * Start the adapter.
     *
     * @param activity Reference to an Activity.
     * @param optionsJSON Map containing the initialization parameters used for
     *                    configuring the adapter (e.g. Pelmevex App ID and so on).
     * @return 'true' if the adapter has started. 'false' otherwise.
     */
    @Override
    public boolean startAdapter(final Activity activity, final Map<String, Object> optionsJSON) {
        FyberLogger.info(tag, "Starting PelmeVex mediation adapter...");

        // Registered with the session before the option checks, so it is set even when start
        // fails.
        PelmevexSession.getInstance().setAdapter(this);

        boolean success;
        // The options are checked in order; the first one that fails stops the start, and no video
        // adapter is created.
        final String appId = getConfiguration(optionsJSON, "SPPelmevexAppId", String.class);
        final String baseUrl = getConfiguration(optionsJSON, "SPPelmevexBaseURL", String.class);
        // rescueZone is required here but not passed to initialize; the full options map goes to
        // PelmevexVideoAdapter.
        final String rescueZone = getConfiguration(optionsJSON, "SPPelmevexRescueZone", String.class);

        if (StringUtils.isNullOrEmpty(appId)) {
            FyberLogger.warn(tag, "'tPelmeVexAppId' is empty. Adapter won't start");
            success = false;
        } else if (StringUtils.isNullOrEmpty(baseUrl)) {
            FyberLogger.warn(tag, "'tPelmeVexBaseUrl' is empty. Adapter won't start");
            success = false;
        } else if (StringUtils.isNullOrEmpty(rescueZone)) {
            FyberLogger.warn(tag, "'tPelmeVexRescueZone' is empty. Adapter won't start");
            success = false;
        } else {
            // Created only when all three options pass, and before initialize is queued, so SDK
            // callbacks have a target.
            videoAd = new PelmevexVideoAdapter(this, optionsJSON);

            PelmevexAPI.getInstance().onResume(activity);

            // Perform PelmeVex's SDK initialization on the UI Thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The adapter itself is the event listener; its callbacks relay each zone
                    // event to the video adapter.
                    PelmevexAPI.getInstance().initialize(activity, baseUrl, appId, PelmevexAdapter.this);
                }
            });
            // True means initialization was queued, not that the SDK has started; onStarted
            // reports that later.
            success = true;
        }
        return success;
    }

    /**
     * Retrieve this adapter's mediation name.
     *
     * @return This adapter's mediation name.
     */
    @Override
    public String getName() {
        // Same value as the name in @AdapterDefinition.
        return PELMEVEX_MEDIATION_NAME;
    }

    /**
     * Retrieve this adapter's version.
     *
     * @return This adapter's version.
     */
    @Override
    public String getVersion() {
        // Same value as the version in @AdapterDefinition.
        return PELMEVEX_ADAPTER_VERSION;
    }

    /**
     * Retrieve the Rewarded Video ads handler.
     *
     * @return The {@link PelmevexVideoAdapter} containing this adapter's Rewarded Video ads logic.
     */
    @Override
    public RewardedVideoMediationAdapter getVideoMediationAdapter() {
        // Returns null when start did not reach creation of the video adapter.
        return getVideoAd();
    }

    /**
     * Interstitial ads are not supported by this adapter.
     *
     * @return null.
     */
    @Override
    public InterstitialMediationAdapter<PelmevexAdapter> getInterstitialMediationAdapter() {
        return null;
    }

    /**
     * Not supported by this adapter.
     *
     * @return null.
     */
    @Override
    public BannerMediationAdapter<PelmevexAdapter> getBannerMediationAdapter() {
        return null;
    }

    /**
     * Called when an ad has been closed.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdClosed(String zone) {
        getVideoAd().onAdClosed(zone);
    }

    /**
     * Called when ad is ready to be shown for the user.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdReady(String zone) {
        getVideoAd().onAdReady(zone);
    }

    /**
     * Called when the ad has been successfully watched and the user should be rewarded.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdRewardConfirmation(String zone) {
        getVideoAd().onAdRewardConfirmation(zone);
    }

    /**
     * Called when an ad has been shown to the user.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdShown(String zone) {
        getVideoAd().onAdShown(zone);
    }

    /**
     * Called when the user tapped on an ad.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdClicked(String zone) {
        getVideoAd().onAdClicked(zone);
    }

    /**
     * Called when an ad can not be shown to the user.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onAdUnavailable(String zone) {
        getVideoAd().onAdUnavailable(zone);
    }

    /**
     * Called when the SDK is initialized.
     *
     * @param zone The adspot's zone id.
     */
    @Override
    public void onStarted(String zone) {
        getVideoAd().onStarted(zone);
        FyberLogger.info(tag, "PelmeVex SDK started.");
    }

    /**
     * Retrieve the PelmeVex's Video Ad manager object.
     *
     * @return The {@link PelmevexVideoAdapter} containing this adapter's Rewarded Video ads logic.
     */
    public PelmevexVideoAdapter getVideoAd() {
        return videoAd;
    }
}
