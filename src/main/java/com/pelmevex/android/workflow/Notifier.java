/*
 * Broadcasts ad lifecycle events to in-process receivers through LocalBroadcastManager, using one
 * shared instance. Most notify methods first post a tracker event. Each then puts the zone under
 * "adunit" in a Bundle and passes it to notify, which sends an Intent whose action is the topic
 * string. Receivers must register for those exact action strings, including "ad shown" with its
 * space.
 */
package com.pelmevex.android.workflow;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.pelmevex.android.service.PelmeVexService;
import com.pelmevex.android.service.mdos.local.Utils;
import com.pelmevex.android.trackers.TrackerManager;

public class Notifier
{

    /**
     * Created eagerly at class load; the private constructor keeps it the only instance.
     */
    private static final Notifier instance = new Notifier();

    private Notifier()
    {
    }

    public static final Notifier getInstance()
    {
        return instance;
    }

    /**
     * Broadcasts a load, with its tracker event, only when Utils reports an SD card. Otherwise
     * nothing is sent, neither a load nor a failure, and ctx is never used.
     */
    public void loadHtml(final Context ctx, final AdState adState)
    {
        if (Utils.isSdCardPresent())
        {
            notifyLoaded(adState, true);
        }
    }

    /**
     * Registers the state for the listener before broadcasting. It broadcasts through
     * PelmeVexService.instance rather than a caller's context.
     */
    public void notifyLoaded(final AdState adState, final boolean trackerEvent)
    {
        // A false trackerEvent skips only the tracker post. This topic alone also carries the
        // local URL under "url".
        if (trackerEvent)
        {
            TrackerManager.getInstance().postEvent("OnAdReady", adState.getType(), adState);
        }
        final Bundle bundle = new Bundle();
        bundle.putString("url", adState.getLocalUrl());
        bundle.putString("adunit", adState.getZone());
        PelmeVexService.addAdStateForListener(adState);
        notify(PelmeVexService.instance, "ad-did-load", bundle);
    }

    /**
     * This is the only synchronized notifier, so concurrent failure reports post their tracker
     * event and broadcast one at a time.
     */
    public synchronized void notifyFailed(final Context ctx, final AdState adState)
    {
        TrackerManager.getInstance().postEvent("OnAdUnavailable", adState.getType(), adState);
        final Bundle bundle = new Bundle();
        bundle.putString("adunit", adState.getZone());
        notify(ctx, "ad-did-fail", bundle);
    }

    public void notifyRewardConfirmation(final Context ctx, final AdState adState)
    {
        TrackerManager.getInstance().postEvent("OnAdRewarded", adState.getType(), adState);
        final Bundle bundle = new Bundle();
        bundle.putString("adunit", adState.getZone());
        notify(ctx, "reward-confirmation", bundle);
    }

    public void notifyClosed(final Context ctx, final AdState adState)
    {
        TrackerManager.getInstance().postEvent("OnAdClosed", adState.getType(), adState);
        final Bundle bundle = new Bundle();
        bundle.putString("adunit", adState.getZone());
        notify(ctx, "ad-closed", bundle);
    }

    /**
     * Sends the broadcast without any tracker event.
     */
    public void notifyAdShown(final Context ctx, final AdState adState)
    {
        final Bundle bundle = new Bundle();
        bundle.putString("adunit", adState.getZone());
        notify(ctx, "ad shown", bundle);
    }

    /**
     * The bundle's entries become the Intent's extras, and only receivers registered with the
     * LocalBroadcastManager for this context get it.
     */
    public void notify(final Context ctx, final String topic, final Bundle bundle)
    {
        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(ctx);
        final Intent intent = new Intent(topic);
        intent.putExtras(bundle);
        broadcastManager.sendBroadcast(intent);
    }
}
