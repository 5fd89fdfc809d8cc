/*
 * Stand-in for the mediation SDK's video-show errors under their obfuscated name (Fyber, an ad
 * service): VideoShowError.
 */
package com.fyber.ads.videos.b;

public enum b_2 {
    NoVideo
}
