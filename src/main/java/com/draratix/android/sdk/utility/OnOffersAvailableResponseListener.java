package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * The outcome of preparing a presentation, on the main thread.
 */
public interface OnOffersAvailableResponseListener {
    void onOffersAvailable(OffersAvailableResponse offersAvailableResponse);

    /**
     * @param offersAvailableResponse null when the request failed
     */
    void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse);
}
