/*
 * Stand-in for the mediation SDK's ad formats (Fyber, an ad service).
 */
package com.fyber.mediation;

public final class AdFormat {

    public static final int INTERSTITIAL = 0;
    public static final int VIDEO = 1;
    public static final int BANNER = 2;
}
