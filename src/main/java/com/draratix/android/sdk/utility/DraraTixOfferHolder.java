package com.draratix.android.sdk.utility;

import java.util.HashMap;

/**
 * The parameters of the last offer request, which the player URL sends again.
 */
public final class DraraTixOfferHolder {
    private static DraraTixOfferHolder instance;

    private HashMap<String, String> offerParams = new HashMap<>();

    public static synchronized DraraTixOfferHolder getInstance() {
        if (instance == null) {
            instance = new DraraTixOfferHolder();
        }
        return instance;
    }

    public HashMap<String, String> getOfferParams() {
        return offerParams;
    }

    public void setOfferParams(HashMap<String, String> offerParams) {
        this.offerParams = offerParams;
    }
}
