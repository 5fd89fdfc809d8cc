package com.pelmevex.android.service.mediation;

import com.pelmevex.android.service.manifest.MediationSource;

/** The manifest's mediation under the name the service uses. */
public class MediationType extends MediationSource {

    /** The controller type, and ad source type, of an ad that came through mediation. */
    public static final String MEDIATION = "mediation";
}
