package com.pelmevex.android.ads;

import android.os.Bundle;

import com.pelmevex.android.workflow.AdLoadRequestEvent;

/** The init-ad request (workflow.AdLoadRequestEvent under the service's name). */
public class AdRequest extends AdLoadRequestEvent {

    public AdRequest(Bundle extras) {
        super(extras);
    }
}
