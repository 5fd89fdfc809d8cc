package com.draratix.android.sdk.utility;

import android.content.Context;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

import java.io.IOException;

/**
 * Looks up the advertising ID off the main thread and hands it to the listener on the main
 * thread; a null ID when Google Play services cannot give one.
 */
public class FetchGAIDTask extends AsyncTask<Void, Void, AdvertisingIdClient.Info> {
    private final Context context;
    private final FetchGAIDListener listener;

    public FetchGAIDTask(Context context, FetchGAIDListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected AdvertisingIdClient.Info doInBackground(Void... none) {
        try {
            return AdvertisingIdClient.getAdvertisingIdInfo(context);
        } catch (IOException | GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException e) {
            DraraTixLog.i("No advertising ID", e);
            return null;
        }
    }

    @Override
    protected void onPostExecute(AdvertisingIdClient.Info info) {
        listener.onResult(info == null ? null : info.getId(), info != null && info.isLimitAdTrackingEnabled());
    }

    public interface FetchGAIDListener {
        void onResult(String advertisingId, boolean optedOut);
    }
}
