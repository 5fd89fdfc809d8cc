/*
 * Contract for ad workflows: process runs one on an AdState and runtime, and the outcome methods
 * report success, failure, or hard failure with a code and reason.
 */
package com.pelmevex.android.workflow;

public interface Workflow {
	
	public abstract AdState process(AdState state, PelmeVexRuntime runtime) ;
	public abstract String getType();
	public abstract void setFailureWorkflow(Workflow fail);
	public abstract void workflowSucceeded(AdState state, PelmeVexRuntime runtime);
	public abstract void workflowHardFailure(AdState state, PelmeVexRuntime runtime,final int errorcode,String errorReason);
	public abstract AdState workflowFailed(AdState state, PelmeVexRuntime runtime);

	
}
