/*
 * Keeps one listener and one local broadcast receiver for the app. initialize stores the listener,
 * registers the receiver the first time, then sends the service device-init with the server URL
 * and app id, followed by engine-start. load, show, onResume and onPause each send one further
 * action or start the ad screen. Broadcasts reaching the receiver are routed by action name
 * through deliver to the current listener, with the "adunit" extra as the zone.
 */
package com.pelmevex.android.api;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.service.AdViewActivity;
import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.workflow.AdState;
import com.pelmevex.android.workflow.Notifier;

/**
 * The SDK's entry point for the app: drives PelmeVexService through its actions and turns the
 * service's local broadcasts into the listener's calls.
 */
public class PelmevexAPI {

    private static final PelmevexAPI instance = new PelmevexAPI();
    /**
     * volatile so that a listener set by initialize on one thread is seen by the receiver's
     * callbacks on another.
     */
    private volatile IAdEventsListener listener;
    private BroadcastReceiver receiver;

    public static PelmevexAPI getInstance() {
        return instance;
    }

    /** Starts the SDK for the app id, with the manifest at baseUrl + "/" + appId. */
    public void initialize(Activity activity, String baseUrl, String appId, IAdEventsListener listener) {
        this.listener = listener;
        Context context = activity.getApplicationContext();
        synchronized (this) {
            // Only the first initialize registers a receiver, so repeated calls never make a
            // broadcast reach the listener twice; later calls just replace the listener.
            if (receiver == null) {
                receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context c, Intent intent) {
                        deliver(intent.getAction(), intent.getStringExtra("adunit"));
                    }
                };
                PelmeVexService.registerLocalReceiver(context, receiver);
            }
        }
        Bundle extras = new Bundle();
        extras.putString("server-url", baseUrl);
        extras.putString("app-id", appId);
        extras.putBoolean("loggy", false);
        PelmeVexService.sendActionWithExtras(context, "device-init", extras);
        PelmeVexService.sendAction(context, "engine-start");
    }

    private void deliver(String action, String zone) {
        // The field is read once so that the null check and the call use the same listener even if
        // initialize swaps it meanwhile.
        IAdEventsListener l = listener;
        if (l == null) {
            return;
        }
        if ("device-initialized".equals(action)) {
            l.onStarted(action);
        } else if ("ad-did-load".equals(action)) {
            l.onAdReady(zone);
        } else if ("ad-did-fail".equals(action)) {
            l.onAdUnavailable(zone);
        } else if ("ad-closed".equals(action)) {
            l.onAdClosed(zone);
        } else if ("reward-confirmation".equals(action)) {
            l.onAdRewardConfirmation(zone);
        } else if ("ad shown".equals(action)) {
            l.onAdShown(zone);
        }
    }

    /** Loads an ad for the zone; the listener hears onAdReady or onAdUnavailable. */
    public void load(Context context, String zone) {
        Bundle extras = new Bundle();
        extras.putString("adunit", zone);
        PelmeVexService.sendActionWithExtras(context, "init-ad", extras);
    }

    /** Shows the zone's loaded ad on the ad screen. */
    public void show(Activity activity, String zone) {
        // The screen is started first; the shown notice goes out only when the service already
        // holds an ad for the zone, so a show before onAdReady starts the screen without that
        // notice.
        activity.startActivity(new Intent(activity, AdViewActivity.class).putExtra("adunit", zone));
        AdState state = PelmeVex.getAdController(zone);
        if (state != null) {
            Notifier.getInstance().notifyAdShown(activity, state);
        }
    }

    public void onResume(Context context) {
        PelmeVexService.sendAction(context, "app-resumed");
    }

    public void onPause(Context context) {
        PelmeVexService.sendAction(context, "app-paused");
    }
}
