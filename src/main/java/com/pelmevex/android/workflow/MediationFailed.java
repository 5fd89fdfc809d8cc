/*
 * Callback contract with one method, called to report that mediation has failed.
 */
package com.pelmevex.android.workflow;

public interface MediationFailed
{
    void MediationHasFailed();

}
