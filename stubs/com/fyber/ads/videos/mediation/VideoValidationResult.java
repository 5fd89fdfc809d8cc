/*
 * Stand-in for the mediation SDK's answers to a video request (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

public enum VideoValidationResult {
    Success, Error, NoVideoAvailable
}
