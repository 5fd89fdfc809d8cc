package com.pelmevex.android.workflow;

import com.pelmevex.android.ads.AdWorkflow;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.events.EventListener;

/**
 * What every workflow does at its end: a loaded ad is reported ready; a failed one goes to the
 * failure workflow if there is one, else is reported failed; a hard failure is also reported as a
 * service error.
 */
public abstract class WorkflowBase implements AdWorkflow {

    private final String type;
    private Workflow failureWorkflow;
    private EventListener listener;

    protected WorkflowBase(String type) {
        this.type = type;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setFailureWorkflow(Workflow fail) {
        this.failureWorkflow = fail;
    }

    @Override
    public void setListener(EventListener listener) {
        this.listener = listener;
    }

    @Override
    public void workflowSucceeded(AdState state, PelmeVexRuntime runtime) {
        Notifier.getInstance().loadHtml(PelmeVexService.instance, state);
    }

    @Override
    public AdState workflowFailed(AdState state, PelmeVexRuntime runtime) {
        if (failureWorkflow != null) {
            return failureWorkflow.process(state, runtime);
        }
        Notifier.getInstance().notifyFailed(PelmeVexService.instance, state);
        return state;
    }

    @Override
    public void workflowHardFailure(AdState state, PelmeVexRuntime runtime, int errorcode, String errorReason) {
        PelmeVexService.instance.sendError(errorcode, errorReason);
        Notifier.getInstance().notifyFailed(PelmeVexService.instance, state);
    }
}
