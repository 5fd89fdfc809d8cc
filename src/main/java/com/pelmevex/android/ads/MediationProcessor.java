/*
 * Runs a mediated ad through a fresh VastWorkflow and turns that workflow's mediation-failure
 * signal into the registered callback's onFallback.
 */
package com.pelmevex.android.ads;

import com.pelmevex.android.workflow.MediationFailed;
import com.pelmevex.android.workflow.PelmeVexRuntime;
import com.pelmevex.android.workflow.VastAdState;
import com.pelmevex.android.workflow.VastWorkflow;

/** Loads an ad that came through mediation: its VAST, through the VAST workflow. */
public class MediationProcessor {

    private MediationCallback callback;

    public void setCallback(MediationCallback callback) {
        this.callback = callback;
    }

    public void process(AdController controller, AdSourceLoader loader) {
        VastWorkflow workflow = new VastWorkflow();
        // The handler reads the callback field when the failure fires, not when process starts;
        // with no callback set, the failure is dropped.
        workflow.setMediationFailed(new MediationFailed() {
            public void MediationHasFailed() {
                if (callback != null) {
                    callback.onFallback();
                }
            }
        });
        // The controller must be a VastAdState or this cast throws ClassCastException; the loader
        // always passes, since AdSourceLoader extends PelmeVexRuntime.
        workflow.process((VastAdState) controller, (PelmeVexRuntime) loader);
    }
}
