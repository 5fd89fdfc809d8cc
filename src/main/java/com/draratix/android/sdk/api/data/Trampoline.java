package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public class Trampoline {
    /**
     * Stays at -1 when the parsed data has no value for this key, so -1 marks the probability as
     * absent.
     */
    @SerializedName("probability_of_duration_update") private float probabilityOfDurationUpdate = -1;
    @SerializedName("token") private String token;
    @SerializedName("viewing_id") private int viewingId;

    /**
     * Each getter asserts through Utils that it runs on the main thread before it returns the
     * field. The fields are set by Gson, since no setter or constructor here assigns them.
     */
    public float getProbabilityOfDurationUpdate() {
        Utils.assertRunningOnMainThread();
        return probabilityOfDurationUpdate;
    }

    public String getToken() {
        Utils.assertRunningOnMainThread();
        return token;
    }

    public int getViewingId() {
        Utils.assertRunningOnMainThread();
        return viewingId;
    }
}
