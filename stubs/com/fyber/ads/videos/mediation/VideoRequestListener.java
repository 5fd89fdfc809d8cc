/*
 * Stand-in for the mediation SDK's video-request listener (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

import java.util.HashMap;

public interface VideoRequestListener {

    /** The network's answer to a request: a video, none, or an error. */
    void onValidationResult(String tuid, String adapterName, VideoValidationResult result, HashMap<String, String> parameters);

    void onRequestError(String tuid, String adapterName, VideoAdapterError error, HashMap<String, String> parameters);
}
