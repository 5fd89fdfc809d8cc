package com.pelmevex.android.service;

import com.pelmevex.android.PelmeVex;
import com.pelmevex.android.workflow.Notifier;

/** The ad page's events for the app ("pelmevex.event:zone"), registered with JsBridge at engine start. */
public class BridgeEvents {

    /** The viewer earned the zone's reward: "reward-confirmation". */
    public static void reward(String zone) {
        Notifier.getInstance().notifyRewardConfirmation(PelmeVexService.getContext(), PelmeVex.getAdController(zone));
    }
}
