package com.draratix.android.sdk.utility;

import com.draratix.android.sdk.api.data.OffersAvailableResponse;

/**
 * The outcome of preparing a presentation, on the main thread.
 */
public interface OnOffersAvailableResponseListener {
    void onOffersAvailable(OffersAvailableResponse offersAvailableResponse);

    void onNoOffersAvailable(OffersAvailableResponse offersAvailableResponse);

    /**
     * The offers request failed: the HTTP status, or 0 when no answer came.
     */
    void onError(int errorCode, Exception error);
}
