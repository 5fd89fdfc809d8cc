/*
 * Stand-in for the mediation SDK's rewarded-video adapter base under its obfuscated name (Fyber,
 * an ad service). It keeps the listener and parameters of the last request and of the last play,
 * and tells them what the network answers: a(Context) requests, a(Activity) shows, a(c_2) is the
 * request's answer, a(b_2) a show error, d() started, c() completed, e() closed, f() failed.
 */
package com.fyber.ads.videos.b;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.mediation.VideoAdapter;
import com.fyber.ads.videos.mediation.VideoRequestListener;
import com.fyber.ads.videos.mediation.VideoShowError;
import com.fyber.ads.videos.mediation.VideoShowEvent;
import com.fyber.ads.videos.mediation.VideoShowListener;
import com.fyber.ads.videos.mediation.VideoValidationResult;
import com.fyber.mediation.MediationAdapter;

import java.util.HashMap;

public abstract class a_2<T extends MediationAdapter> implements VideoAdapter<T> {

    private final T adapter;
    private VideoRequestListener requestListener;
    private HashMap<String, String> requestParameters;
    private VideoShowListener showListener;
    private HashMap<String, String> showParameters;

    public a_2(T adapter) {
        this.adapter = adapter;
    }

    public abstract void a(Context context);

    public abstract void a(Activity activity);

    @Override
    public void requestVideo(Context context, VideoRequestListener listener, HashMap<String, String> parameters) {
        requestListener = listener;
        requestParameters = parameters;
        a(context);
    }

    @Override
    public void playVideo(Activity activity, VideoShowListener listener, HashMap<String, String> parameters) {
        showListener = listener;
        showParameters = parameters;
        a(activity);
    }

    protected void a(c_2 result) {
        if (requestListener != null) {
            requestListener.onValidationResult(adapter.getKey(), adapter.getAdapterName(),
                    VideoValidationResult.valueOf(result.name()), requestParameters);
        }
    }

    protected void a(b_2 error) {
        showError(VideoShowError.valueOf(error.name()));
    }

    protected void c() {
        showEvent(VideoShowEvent.Completed);
    }

    protected void d() {
        showEvent(VideoShowEvent.Started);
    }

    protected void e() {
        showEvent(VideoShowEvent.Closed);
    }

    protected void f() {
        showError(VideoShowError.Error);
    }

    private void showEvent(VideoShowEvent event) {
        if (showListener != null) {
            showListener.onShowEvent(adapter.getKey(), adapter.getAdapterName(), event, showParameters);
        }
    }

    private void showError(VideoShowError error) {
        if (showListener != null) {
            showListener.onShowError(adapter.getKey(), adapter.getAdapterName(), error, showParameters);
        }
    }
}
