package com.draratix.android.sdk.api.data;

/**
 * The VAST tracking pixels of a cached offer tag (kept in OfferCacheEntity); nothing reads them
 * yet.
 */
public class VastVideoTracking {
}
