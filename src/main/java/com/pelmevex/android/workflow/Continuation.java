package com.pelmevex.android.workflow;

/** What a workflow does next, once its downloads are done. */
public interface Continuation {

    void proceed();
}
