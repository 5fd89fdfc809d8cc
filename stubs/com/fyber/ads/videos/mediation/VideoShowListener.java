/*
 * Stand-in for the mediation SDK's video-show listener (Fyber, an ad service).
 */
package com.fyber.ads.videos.mediation;

import java.util.HashMap;

public interface VideoShowListener {

    /** The video started, was watched to its reward, or was closed. */
    void onShowEvent(String tuid, String adapterName, VideoShowEvent event, HashMap<String, String> parameters);

    void onShowError(String tuid, String adapterName, VideoShowError error, HashMap<String, String> parameters);
}
