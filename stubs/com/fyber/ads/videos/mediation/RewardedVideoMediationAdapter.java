/*
 * Stand-in for the mediation SDK's rewarded-video adapter base (Fyber, an ad service), in the
 * form that the NativeX and Pelmevex adapters are written in: the obfuscated base a_2 under its
 * plain names.
 */
package com.fyber.ads.videos.mediation;

import android.app.Activity;
import android.content.Context;

import com.fyber.ads.videos.b.a_2;
import com.fyber.ads.videos.b.c_2;
import com.fyber.mediation.MediationAdapter;

public abstract class RewardedVideoMediationAdapter<T extends MediationAdapter> extends a_2<T> {

    public RewardedVideoMediationAdapter(T adapter) {
        super(adapter);
    }

    public abstract void requestVideo(Context context);

    public abstract void startVideo(Activity activity);

    @Override
    public final void a(Context context) {
        requestVideo(context);
    }

    @Override
    public final void a(Activity activity) {
        startVideo(activity);
    }

    protected void notifyValidation(VideoValidationResult result) {
        a(c_2.valueOf(result.name()));
    }

    protected void show() {
        d();
    }

    protected void complete() {
        c();
    }

    protected void dismiss() {
        e();
    }

    protected void fail() {
        f();
    }
}
