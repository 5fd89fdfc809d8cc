package com.pelmevex.android.ads;

import com.pelmevex.android.service.events.EventListener;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.PelmeVexRuntime;
import com.pelmevex.android.workflow.Workflow;

/** A workflow as the service calls it. */
public interface AdWorkflow extends Workflow {

    void setListener(EventListener listener);

    default AdState process(AdController controller, AdSourceLoader loader) {
        return process((AdState) controller, (PelmeVexRuntime) loader);
    }
}
