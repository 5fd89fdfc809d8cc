/*
 * Declares the backend calls the SDK makes: tracking sends with no result, the offers request
 * whose answer comes back through OnComplete, client error reports and the building of offer
 * player URLs. DraraTixPresentation calls requestOffers, then builds the chosen offer's URL with
 * getOfferPlayerVastUrl or the three-argument getOfferPlayerUrl.
 */
package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.DraraTixReward;
import com.draratix.android.sdk.api.data.OffersAvailableResponse;
import com.squareup.okhttp.Response;

import java.util.List;
import java.util.Map;

/**
 * The SDK's backend API.
 */
public interface IApiHelper {

    void sendTrackImpression(String trackingId, String offerId, String imageUrl, int imageWidth, int imageHeight, int imageX, int imageY);

    void sendTrackWebViewImpression(String url, String viewingId);

    /**
     * The context argument names the kind of request; DraraTixPresentation passes
     * ApiHelper.INVENTORY_CHECK, with null rewards and null post-view ids.
     */
    void requestOffers(Map<String, String> params, List<DraraTixReward> rewards, String context,
                       String postViewOfferIdHash, String postViewViewingId, OnComplete<OffersAvailableResponse> callback);

    void sendClientError(DraraTixErrorType type, String message, String value);

    String getOfferPlayerVastUrl(String offerId, String partnerCode, String rewardToken);

    String getOfferPlayerUrl(Map<String, String> offerParams, Map<String, String> additionalParams, String offerId, String partnerCode, String rewardToken);

    String getOfferPlayerUrl(String offerId, String partnerCode, String rewardToken);

    /**
     * The outcome of a request, on the main thread.
     */
    interface OnComplete<T> {
        /**
         * The raw HTTP response comes along with the parsed result.
         */
        void onSuccess(T result, Response response);

        /**
         * @param code the HTTP status, or 0 when no answer came
         */
        void onFailure(int code, Exception error);
    }
}
