package com.pelmevex.android.service.engine.manifest;

import java.io.Serializable;

/**
 * Where ads come from, as the manifest's "ad_source" gives it: its response is the provider that
 * makes the ad call.
 */
public abstract class AdSource implements Serializable {

    public abstract AdResponse getResponse();
}
