package com.draratix.android.sdk;

import android.app.Activity;
import android.content.Intent;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.draratix.android.sdk.utility.ApiHelper;
import com.draratix.android.sdk.utility.CacheManager;
import com.draratix.android.sdk.utility.DraraTixOfferHolder;
import com.draratix.android.sdk.utility.IApiHelper;
import com.draratix.android.sdk.utility.OnOffersAvailableResponseListener;
import com.squareup.okhttp.Response;

import java.util.HashMap;

/**
 * One offer presentation: prepare asks the backend for an offer, show plays it.
 */
public class DraraTixPresentation {
    /**
     * The request code of the offer screen's result.
     */
    static final int REQUEST_CODE = 4421;

    private OffersAvailableResponse offersAvailableResponse;

    /**
     * Asks for offers and tells the listener whether there is one to show; on the main thread.
     */
    public void prepare(final OnOffersAvailableResponseListener listener) {
        final HashMap<String, String> params = new HashMap<>();
        ApiHelper.getInstance().requestOffers(params, null, ApiHelper.INVENTORY_CHECK, null, null,
                new IApiHelper.OnComplete<OffersAvailableResponse>() {
                    @Override
                    public void onSuccess(OffersAvailableResponse response, Response httpResponse) {
                        DraraTixOfferHolder.getInstance().setOfferParams(params);
                        CacheManager.getInstance().addOffersToPreload(response.getOffersToPreload());
                        offersAvailableResponse = response;
                        if (response.getOffer() != null) {
                            listener.onOffersAvailable(response);
                        } else {
                            listener.onNoOffersAvailable(response);
                        }
                    }

                    @Override
                    public void onFailure(int code, Exception error) {
                        // ApiHelper has logged the failure; there is no offer to show.
                        listener.onNoOffersAvailable(null);
                    }
                });
    }

    /**
     * Plays the prepared offer on a screen started for a result, which
     * {@link DraraTixHelper#processActivityResult} reads.
     */
    public void show(Activity activity) {
        final Offer offer = offersAvailableResponse.getOffer();
        final ApiHelper apiHelper = ApiHelper.getInstance();
        // The distributor is the partner whose player plays the offer.
        final String partnerCode = DraraTixHelper.getInstance().getDistributorId();
        final String url = Offer.Type.VAST_VIDEO.toString().equals(offer.getType())
                ? apiHelper.getOfferPlayerVastUrl(offer.getId(), partnerCode, offer.getRewardToken())
                : apiHelper.getOfferPlayerUrl(offer.getId(), partnerCode, offer.getRewardToken());
        final Intent intent = new Intent(activity, DraraTixOfferActivity.class)
                .putExtra(DraraTixOfferActivity.EXTRA_URL, url)
                .putExtra(DraraTixOfferActivity.EXTRA_OFFER, offer);
        activity.startActivityForResult(intent, REQUEST_CODE);
    }
}
