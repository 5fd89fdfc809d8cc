/*
 * Stand-in for the mediation SDK's video-request errors (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

public enum VideoAdapterError {
    AdapterNotIntegrated
}
