/*
 * Records the caching state of one asset: its URL, length, last cache date, a completion flag, a
 * failure counter and a set of offer ids. Gson maps each field to the JSON key in its annotation.
 * Every getter and setter first calls Utils.assertRunningOnMainThread, so each read or write of
 * this mutable state passes that check.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.HashSet;
import java.util.Set;

public class AssetCacheEntity {

  /**
   * Public so other code can name the same JSON key that the annotation below uses for assetUrl.
   */
  public static final String FIELD_ASSET_URL = "Asset_URL";
  @SerializedName(FIELD_ASSET_URL)
  private String assetUrl;
  @SerializedName("Length")
  private long length;
  @SerializedName("LastCacheDate")
  private String lastCacheDate;
  @SerializedName("CacheComplete")
  private boolean cacheComplete = false;
  @SerializedName("PreloadedOffers")
  private HashSet<String> offersToPreload = new HashSet<>(3);
  @SerializedName("AssetCachingFailures")
  private int assetCachingFailures = 0;

  public String getAssetUrl() {

    Utils.assertRunningOnMainThread();

    return assetUrl;
  }

  public void setAssetUrl(String assetUrl) {

    Utils.assertRunningOnMainThread();

    this.assetUrl = assetUrl;
  }

  public long getLength() {

    Utils.assertRunningOnMainThread();

    return length;
  }

  public void setLength(long length) {

    Utils.assertRunningOnMainThread();

    this.length = length;
  }

  public String getLastCacheDate() {

    Utils.assertRunningOnMainThread();

    return lastCacheDate;
  }

  public void setLastCacheDate(String lastCacheDate) {

    Utils.assertRunningOnMainThread();

    this.lastCacheDate = lastCacheDate;
  }

  public boolean isCacheComplete() {

    Utils.assertRunningOnMainThread();

    return cacheComplete;
  }

  public void setCacheComplete(boolean cacheComplete) {

    Utils.assertRunningOnMainThread();

    this.cacheComplete = cacheComplete;
  }

  public int getAssetCachingFailures() {

    Utils.assertRunningOnMainThread();

    return assetCachingFailures;
  }

  public void setAssetCachingFailures(int assetCachingFailures) {

    Utils.assertRunningOnMainThread();

    this.assetCachingFailures = assetCachingFailures;
  }

  public void addOffersToPreload(String offerId) {

    Utils.assertRunningOnMainThread();

    offersToPreload.add(offerId);
  }

  /**
   * Adds one to the stored count, whether it came from JSON or from setAssetCachingFailures; for
   * example, 2 becomes 3.
   */
  public void incrementAssetCachingFailures() {

    Utils.assertRunningOnMainThread();

    assetCachingFailures++;
  }

  public Set<String> getOffersToPreload() {

    Utils.assertRunningOnMainThread();

    // Returns the live set, not a copy, so a caller's changes alter this entity's state directly.
    return offersToPreload;
  }
}
