package com.pelmevex.android.ads;

import com.pelmevex.android.workflow.PelmeVexWorkflow;
import com.pelmevex.android.workflow.VastWorkflow;

/** The workflow for each creative type. */
public class WorkflowRegistry {

    private static final WorkflowRegistry instance = new WorkflowRegistry();

    public static WorkflowRegistry getInstance() {
        return instance;
    }

    /** A new workflow for the type, or null when the SDK has none. */
    public AdWorkflow getWorkflow(String type) {
        if (VastWorkflow.TYPE.equals(type)) {
            return new VastWorkflow();
        } else if (PelmeVexWorkflow.TYPE.equals(type)) {
            return new PelmeVexWorkflow();
        }
        return null;
    }
}
