/*
 * Stand-in for the mediation SDK's video-show events (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

public enum VideoShowEvent {
    Started, Completed, Closed
}
