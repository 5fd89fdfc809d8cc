/*
 * Stand-in for the mediation SDK's answers to a video request under their obfuscated name
 * (Fyber, an ad service): VideoValidationResult.
 */
package com.fyber.ads.videos.b;

public enum c_2 {
    Success, Error, NoVideoAvailable
}
