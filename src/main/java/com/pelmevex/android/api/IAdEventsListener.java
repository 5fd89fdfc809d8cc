package com.pelmevex.android.api;

/** The app's side of the SDK's events; each gets the zone (onStarted: the event's name). */
public interface IAdEventsListener {

    void onAdClosed(String zone);

    void onAdReady(String zone);

    void onAdRewardConfirmation(String zone);

    void onAdShown(String zone);

    void onAdClicked(String zone);

    void onAdUnavailable(String zone);

    void onStarted(String message);
}
