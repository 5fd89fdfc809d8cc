/*
 * Describes one offer to preload by its id, a VAST tag URL and a directive string, all final and
 * set once. It can be built by Gson, by its constructor, or from a Parcel, where the order is id,
 * vastTagUrl, directive on both read and write. equals compares all three strings.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public final class OfferToPreload implements Parcelable {
  public static final Parcelable.Creator<OfferToPreload> CREATOR =
      new Parcelable.Creator<OfferToPreload>() {
    @Override
    public final OfferToPreload createFromParcel(Parcel in) {
      return new OfferToPreload(in);
    }

    @Override
    public final OfferToPreload[] newArray(int size) {
      return new OfferToPreload[size];
    }
  };

  @SerializedName("directive")
  private final String directive;
  @SerializedName("id")
  private final String id;
  @SerializedName("vast_tag_url")
  private final String vastTagUrl;

  /**
   * Reads id, vastTagUrl, then directive, which differs from the field order but matches
   * writeToParcel; changing one side alone would swap values.
   */
  public OfferToPreload(Parcel parcel) {
    id = Utils.readStringFromParcel(parcel);
    vastTagUrl = Utils.readStringFromParcel(parcel);
    directive = Utils.readStringFromParcel(parcel);
  }

  public OfferToPreload(String id, String vastTagUrl, String directive) {
    this.id = id;
    this.vastTagUrl = vastTagUrl;
    this.directive = directive;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object other) {
    boolean result = this == other;

    if (!result && other instanceof OfferToPreload) {
      final OfferToPreload otherOffer = (OfferToPreload) other;

      // TextUtils.equals treats two null values as equal, so offers that both lack a directive can
      // still match.
      result = TextUtils.equals(otherOffer.getDirective(), getDirective())
          && TextUtils.equals(otherOffer.getId(), getId())
          && TextUtils.equals(otherOffer.getVastTagUrl(), getVastTagUrl());
    }

    return result;
  }

  public final String getDirective() {
    return directive;
  }

  public final String getId() {
    return id;
  }

  public final String getVastTagUrl() {
    return vastTagUrl;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    Utils.writeStringToParcel(parcel, id);
    Utils.writeStringToParcel(parcel, vastTagUrl);
    Utils.writeStringToParcel(parcel, directive);
  }
}
