package com.pelmevex.android.controller;

/** An ad as the ad screen shows it (the service's ads.AdController, a workflow.AdState). */
public interface AdController {

    /** The page to show. */
    String getHtml();

    /** The URL the page's relative links resolve against. */
    String getBaseUrl();

    void close();

    String getCampaignId();

    String getAdUnitId();

    String getAdType();

    String getTrackingInfo();

    /** The ad's kind, such as "vast". */
    String getAdState();

    /** The ad's data: its JSON, or its creative. */
    String getAdData();

    String getPlacementId();
}
