/*
 * Stand-in for the mediation SDK's rewarded-video adapter type (Fyber, an ad service): what the
 * MediationCoordinator routes video requests and plays to.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;

public interface VideoAdapter<T> {

    void requestVideo(Context context, VideoRequestListener listener, HashMap<String, String> parameters);

    void playVideo(Activity activity, VideoShowListener listener, HashMap<String, String> parameters);
}
