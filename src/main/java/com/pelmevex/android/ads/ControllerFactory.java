/*
 * Hands out the workflow's AdStateFactory instance, adding no state or behaviour of its own.
 */
package com.pelmevex.android.ads;

import com.pelmevex.android.workflow.AdStateFactory;

/** workflow.AdStateFactory under the service's name. */
public class ControllerFactory {

    public static AdStateFactory getInstance() {
        return AdStateFactory.getInstance();
    }
}
