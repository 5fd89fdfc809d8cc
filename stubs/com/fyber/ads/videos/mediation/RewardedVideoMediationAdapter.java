/*
 * Stand-in for the mediation SDK's rewarded-video adapter base (Fyber, an ad service). It keeps
 * the listener and parameters of the last request and of the last play, and tells them what the
 * network answers: requestVideo(Context) requests, startVideo(Activity) shows, notifyValidation is
 * the request's answer, notifyShowError a show error, show() started, complete() completed,
 * dismiss() closed, fail() failed.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.mediation.MediationAdapter;

import java.util.HashMap;

public abstract class RewardedVideoMediationAdapter<T extends MediationAdapter> implements VideoAdapter<T> {

    private final T adapter;
    private VideoRequestListener requestListener;
    private HashMap<String, String> requestParameters;
    private VideoShowListener showListener;
    private HashMap<String, String> showParameters;

    public RewardedVideoMediationAdapter(T adapter) {
        this.adapter = adapter;
    }

    public abstract void requestVideo(Context context);

    public abstract void startVideo(Activity activity);

    @Override
    public void requestVideo(Context context, VideoRequestListener listener, HashMap<String, String> parameters) {
        requestListener = listener;
        requestParameters = parameters;
        requestVideo(context);
    }

    @Override
    public void playVideo(Activity activity, VideoShowListener listener, HashMap<String, String> parameters) {
        showListener = listener;
        showParameters = parameters;
        startVideo(activity);
    }

    protected void notifyValidation(VideoValidationResult result) {
        if (requestListener != null) {
            requestListener.onValidationResult(adapter.getKey(), adapter.getAdapterName(), result, requestParameters);
        }
    }

    protected void complete() {
        showEvent(VideoShowEvent.Completed);
    }

    protected void show() {
        showEvent(VideoShowEvent.Started);
    }

    protected void dismiss() {
        showEvent(VideoShowEvent.Closed);
    }

    protected void fail() {
        notifyShowError(VideoShowError.Error);
    }

    private void showEvent(VideoShowEvent event) {
        if (showListener != null) {
            showListener.onShowEvent(adapter.getKey(), adapter.getAdapterName(), event, showParameters);
        }
    }

    protected void notifyShowError(VideoShowError error) {
        if (showListener != null) {
            showListener.onShowError(adapter.getKey(), adapter.getAdapterName(), error, showParameters);
        }
    }
}
