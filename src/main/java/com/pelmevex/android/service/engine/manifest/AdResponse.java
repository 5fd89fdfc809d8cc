package com.pelmevex.android.service.engine.manifest;

/**
 * The ad call of an ad source for a property and zone: its URL, the creative it returns, and that
 * creative's data when it is JSON.
 */
public interface AdResponse {

    String getAdCallUrl(String property, String zone);

    String fetchCreative(String property, String zone);

    Object getResponseData(String property, String zone);
}
