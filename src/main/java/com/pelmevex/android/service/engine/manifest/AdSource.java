package com.pelmevex.android.service.engine.manifest;

import java.io.Serializable;

/**
 * Where ads come from, as the manifest's "ad_source" gives it: its response is the provider that
 * makes the ad call. The source keeps one response, so that the data of the creative that it
 * fetched can be asked for afterwards.
 */
public abstract class AdSource implements Serializable {

    private transient AdResponse response;

    public synchronized AdResponse getResponse() {
        if (response == null) {
            response = createResponse();
        }
        return response;
    }

    protected abstract AdResponse createResponse();
}
