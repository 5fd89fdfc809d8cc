package com.pelmevex.android.ads;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mediation.MediationResponse;

/**
 * An ad for one zone as the service holds it. Every one is a workflow.AdState, which keeps the
 * ad's data.
 */
public abstract class AdController implements com.pelmevex.android.controller.AdController {

    public String advertiserId;
    public String lineItemId;
    public String orderId;
    public String creativeId;
    public String adCallUrl;

    private volatile boolean closed;
    private PelmeVexService service;

    public abstract String getZone();

    /** The creative that the ad call returned. */
    public abstract void setCreative(String creative);

    /** The ad call's data, the creative's JSON when it is JSON. */
    public abstract void setResponseData(Object data);

    public abstract void setMediationResponse(MediationResponse response);

    /** Attached when the ad ends without a workflow, which would report it itself. */
    public void setService(PelmeVexService service) {
        this.service = service;
    }

    public PelmeVexService getService() {
        return service;
    }

    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    public void destroy() {
        service = null;
    }
}
