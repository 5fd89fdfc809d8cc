package com.pelmevex.android.ads;

/** Told when the mediated ad fails, so that the plain creative is used instead. */
public interface MediationCallback {

    void onFallback();
}
