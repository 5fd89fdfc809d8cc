/*
 * Wraps a single Image under the JSON key "image" and passes it through a Parcel. The Image is
 * written and read by the Utils parcel helpers, and equality is the wrapped Image's equality.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public final class ImageWrapper implements Parcelable {
  public static final Parcelable.Creator<ImageWrapper> CREATOR = new Parcelable.Creator<ImageWrapper>() {
    @Override
    public final ImageWrapper createFromParcel(Parcel parcel) {
      return new ImageWrapper(parcel);
    }

    @Override
    public final ImageWrapper[] newArray(int size) {
      return new ImageWrapper[size];
    }
  };

  @SerializedName("image")
  private final Image image;

  public ImageWrapper(Parcel parcel) {
    // Must read back what writeToParcel wrote with Utils.writeToParcel, so the two helpers stay
    // paired.
    image = Utils.readFromParcel(parcel, Image.class);
  }

  public ImageWrapper(Image image) {
    this.image = image;
  }

  @Override
  public final int describeContents() {
    return 0;
  }

  @Override
  public final boolean equals(Object other) {
    // Two distinct wrappers are equal when their Images are equal under Image.equals.
    return (this == other) || (other instanceof ImageWrapper && ((ImageWrapper) other).image.equals(image));
  }

  public final Image getImage() {
    return image;
  }

  @Override
  public final void writeToParcel(Parcel parcel, int flags) {
    Utils.writeToParcel(parcel, image, flags);
  }
}
