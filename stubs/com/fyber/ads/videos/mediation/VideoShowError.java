/*
 * Stand-in for the mediation SDK's video-show errors (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

public enum VideoShowError {
    AdapterNotIntegrated, NoVideo, Error
}
