/*
 * Holds the content shown when there is no offer: a title, its color and size, and a list of
 * background images. It is built by Gson (which uses ImmutableList for the list), by its
 * constructor, or from a Parcel. The Parcel constructor reads back exactly what writeToParcel
 * writes, in the order list, title, title color, title size.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

public final class NoOffer implements Parcelable {
  public static final Parcelable.Creator<NoOffer> CREATOR = new Parcelable.Creator<NoOffer>() {
    @Override
    public final NoOffer createFromParcel(Parcel in) {
      return new NoOffer(in);
    }

    @Override
    public final NoOffer[] newArray(int size) {
      return new NoOffer[size];
    }
  };

  @SerializedName("background_image")
  private final ImmutableList<ImageWrapper> backgroundImage;
  @SerializedName("title_size")
  private final int titleSize;
  @SerializedName("title_color")
  private final String titleColor;
  @SerializedName("title")
  private final String title;

  public NoOffer(Parcel parcel) {
    // Returns null when a null list was written, so a missing background list survives the round
    // trip as null rather than becoming empty.
    final List<ImageWrapper> backgroundImages = parcel.createTypedArrayList(ImageWrapper.CREATOR);

    if (backgroundImages != null) {
      // Copies the read list into an array because ImmutableList is backed by an array.
      backgroundImage =
          new ImmutableList<>(backgroundImages.toArray(new ImageWrapper[backgroundImages.size()]));
    } else {
      backgroundImage = null;
    }
    title = Utils.readStringFromParcel(parcel);
    titleColor = Utils.readStringFromParcel(parcel);
    titleSize = parcel.readInt();
  }

  public NoOffer(String title, String titleColor, int titleSize,
      ImmutableList<ImageWrapper> backgroundImages) {
    this.title = title;
    this.titleColor = titleColor;
    this.titleSize = titleSize;
    backgroundImage = backgroundImages;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object other) {
    boolean result = other == this;

    if (!result && other instanceof NoOffer) {
      final NoOffer otherNoOffer = (NoOffer) other;

      // The list comparison goes through Utils.compareObjects; the strings use TextUtils.equals,
      // which treats two nulls as equal.
      result = Utils.compareObjects(otherNoOffer.backgroundImage, backgroundImage)
          && TextUtils.equals(otherNoOffer.title, title)
          && TextUtils.equals(otherNoOffer.titleColor, titleColor)
          && otherNoOffer.titleSize == titleSize;
    }

    return result;
  }

  /**
   * Returns the ImmutableList itself, so a caller's add or remove on it changes nothing.
   */
  public final List<ImageWrapper> getBackgroundImage() {
    return backgroundImage;
  }

  public final String getTitle() {
    return title;
  }

  public final String getTitleColor() {
    return titleColor;
  }

  public final int getTitleSize() {
    return titleSize;
  }

  @Override
  public final void writeToParcel(Parcel dest, int flags) {
    // Writes each ImageWrapper with its own writeToParcel; a null list is written as null for the
    // reader above.
    dest.writeTypedList(backgroundImage);
    Utils.writeStringToParcel(dest, title);
    Utils.writeStringToParcel(dest, titleColor);
    dest.writeInt(titleSize);
  }
}
