package com.pelmevex.android.ads;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.events.EventListener;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.PelmeVexRuntime;
import com.pelmevex.android.workflow.Workflow;

/** A workflow as the service calls it. */
public interface AdWorkflow extends Workflow {

    void setListener(EventListener listener);

    /**
     * The ad being loaded becomes the zone's ad (the workflow reads the zone's variables into it)
     * and takes the manifest's ad source.
     */
    default AdState process(AdController controller, AdSourceLoader loader) {
        AdState state = (AdState) controller;
        PelmeVexService.registerController(state);
        state.setAdSource(loader.getAdSource());
        return process(state, (PelmeVexRuntime) loader);
    }
}
