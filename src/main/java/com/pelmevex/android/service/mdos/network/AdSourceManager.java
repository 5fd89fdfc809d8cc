package com.pelmevex.android.service.mdos.network;

import com.pelmevex.android.service.engine.manifest.AdSource;

/** Holds the ad source of the current manifest. */
public class AdSourceManager {

    private volatile AdSource adSource;

    public void setAdSourceProperties(AdSource adSource) {
        this.adSource = adSource;
    }

    public AdSource getAdSourceProperties() {
        return adSource;
    }
}
