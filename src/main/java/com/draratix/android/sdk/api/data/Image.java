/*
 * Describes one positioned image (URL, size, x/y offset, tiled flag and scale) as a read-only
 * value that can be built by Gson, by its constructor or from an Android Parcel. writeToParcel and
 * the Parcel constructor must move the fields in the same order: url, width, height, x, y, tiled,
 * scale. equals compares every parceled field, and hashCode is kept consistent with it.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.Objects;

public final class Image implements Parcelable {
  public static final Parcelable.Creator<Image> CREATOR = new Parcelable.Creator<Image>() {
    @Override
    public final Image createFromParcel(Parcel parcel) {
      return new Image(parcel);
    }

    @Override
    public final Image[] newArray(int size) {
      return new Image[size];
    }
  };

  /**
   * Carries no serialization annotation and is neither written to nor read from the parcel, so
   * every instance reports the same value.
   */
  private final String density = "low";
  @SerializedName("height")
  private final int height;
  @SerializedName("url")
  private final String url;
  @SerializedName("width")
  private final int width;
  @SerializedName("x")
  private final int positionX;
  @SerializedName("y")
  private final int positionY;
  @SerializedName("scale")
  private final float scale;
  @SerializedName("tiled")
  private final int tiled;

  /**
   * Reads in the order writeToParcel writes, which differs from the field order above; reordering
   * one side alone would shift every value.
   */
  public Image(Parcel parcel) {
    url = Utils.readStringFromParcel(parcel);
    width = parcel.readInt();
    height = parcel.readInt();
    positionX = parcel.readInt();
    positionY = parcel.readInt();
    tiled = parcel.readInt();
    scale = parcel.readFloat();
  }

  public Image(String url, int width, int height, int positionX, int positionY, int tiled,
      float scale) {
    this.url = url;
    this.width = width;
    this.height = height;
    this.positionX = positionX;
    this.positionY = positionY;
    this.tiled = tiled;
    this.scale = scale;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object other) {
    boolean result = this == other;

    if (!result && other instanceof Image) {
      final Image otherImage = (Image) other;

      // scale is compared with ==, so 0 and -0 match but two NaN scales do not.
      result = TextUtils.equals(otherImage.url, url)
          && otherImage.width == width
          && otherImage.height == height
          && otherImage.positionX == positionX
          && otherImage.positionY == positionY
          && otherImage.tiled == tiled
          && otherImage.scale == scale;
    }

    return result;
  }

  @Override
  public final int hashCode() {
    // Both zero scales hash alike, as equals finds 0 and -0 equal.
    return Objects.hash(url, width, height, positionX, positionY, tiled, scale == 0 ? 0f : scale);
  }

  public final String getDensity() {
    return density;
  }

  public final int getHeight() {
    return height;
  }

  public final float getScale() {
    // Any scale that is not above zero, including 0, negatives and NaN, reads as 1; for example, 0
    // gives 1 and 2.5 gives 2.5. equals still sees the stored value, so scales of 0 and 1 are
    // unequal even though both read as 1.
    return (scale > 0) ? scale : 1;
  }

  public final String getUrl() {
    return url;
  }

  public final int getWidth() {
    return width;
  }

  public final int getX() {
    return positionX;
  }

  public final int getY() {
    return positionY;
  }

  public final boolean isTiled() {
    // Only the value 1 counts as tiled; 0, 2 or -1 all give false.
    return tiled == 1;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    Utils.writeStringToParcel(parcel, url);
    parcel.writeInt(width);
    parcel.writeInt(height);
    parcel.writeInt(positionX);
    parcel.writeInt(positionY);
    parcel.writeInt(tiled);
    parcel.writeFloat(scale);
  }
}
