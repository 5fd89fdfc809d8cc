/*
 * Records what is known about one offer's tag: its URL, the asset key it points to, whether it was
 * parsed, counts of download and parse failures, the last parse date and a VastVideoTracking
 * object. Gson maps each field through the public FIELD_ constants, which other code can use to
 * name the same keys. Every accessor calls Utils.assertRunningOnMainThread before it touches the
 * field.
 */
package com.draratix.android.sdk.api.data;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public class OfferCacheEntity {

  public static final String FIELD_URL = "URL";
  public static final String FIELD_ASSET_KEY = "Asset_Key";
  public static final String FIELD_PARSED = "Parsed";
  public static final String FIELD_TAG_DOWNLOAD_FAILURES = "TagDownloadFailures";
  public static final String FIELD_TAG_PARSE_FAILURES = "TagParseFailures";
  public static final String FIELD_LAST_PARSE_DATE = "LastParseDate";
  /**
   * The JSON key is "TrackingPixel", and it maps onto the vastVideoTracking field below.
   */
  public static final String FIELD_TACKING_PIXEL = "TrackingPixel";

  @SerializedName(FIELD_URL)
  private String url;
  @SerializedName(FIELD_ASSET_KEY)
  private String assetKey;
  /**
   * Defaults of false and 0 also apply when the JSON lacks these keys, because the implicit
   * no-argument constructor runs the field initializers.
   */
  @SerializedName(FIELD_PARSED)
  private boolean parsed = false;
  @SerializedName(FIELD_TAG_DOWNLOAD_FAILURES)
  private int tagDownloadFailures = 0;
  @SerializedName(FIELD_TAG_PARSE_FAILURES)
  private int tagParseFailures = 0;
  @SerializedName(FIELD_LAST_PARSE_DATE)
  private String lastParseDate;
  @SerializedName(FIELD_TACKING_PIXEL)
  private VastVideoTracking vastVideoTracking;

  public String getAssetKey() {

    Utils.assertRunningOnMainThread();

    return assetKey;
  }

  public void setAssetKey(String assetKey) {

    Utils.assertRunningOnMainThread();

    this.assetKey = assetKey;
  }

  public String getLastParseDate() {

    Utils.assertRunningOnMainThread();

    return lastParseDate;
  }

  public void setLastParseDate(String lastParseDate) {

    Utils.assertRunningOnMainThread();

    this.lastParseDate = lastParseDate;
  }

  public int getTagDownloadFailures() {

    Utils.assertRunningOnMainThread();

    return tagDownloadFailures;
  }

  /**
   * The setter can reset a counter, for example to 0; the increment methods below add one to
   * whatever value is stored.
   */
  public void setTagDownloadFailures(int tagDownloadFailures) {

    Utils.assertRunningOnMainThread();

    this.tagDownloadFailures = tagDownloadFailures;
  }

  public int getTagParseFailures() {

    Utils.assertRunningOnMainThread();

    return tagParseFailures;
  }

  public void setTagParseFailures(int tagParseFailures) {

    Utils.assertRunningOnMainThread();

    this.tagParseFailures = tagParseFailures;
  }

  public String getUrl() {

    Utils.assertRunningOnMainThread();

    return url;
  }

  public void setUrl(String url) {

    Utils.assertRunningOnMainThread();

    this.url = url;
  }

  public VastVideoTracking getVastVideoTracking() {

    Utils.assertRunningOnMainThread();

    return vastVideoTracking;
  }

  public void setVastVideoTracking(VastVideoTracking vastVideoTracking) {

    Utils.assertRunningOnMainThread();

    this.vastVideoTracking = vastVideoTracking;
  }

  public boolean isParsed() {

    Utils.assertRunningOnMainThread();

    return parsed;
  }

  public void setParsed(boolean parsed) {

    Utils.assertRunningOnMainThread();

    this.parsed = parsed;
  }

  /**
   * Adds one to the stored count; for example, 1 becomes 2.
   */
  public void incrementTagParseFailures() {

    Utils.assertRunningOnMainThread();

    tagParseFailures++;
  }

  public void incrementTagDownloadFailures() {

    Utils.assertRunningOnMainThread();

    tagDownloadFailures++;
  }
}
