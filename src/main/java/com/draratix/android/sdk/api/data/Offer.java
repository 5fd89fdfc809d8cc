/*
 * Models one offer as Gson fills it from JSON: its id, text, type, reward details, close-button
 * flag and start timeout, plus a transactionId that has no JSON annotation. It moves through a
 * Parcel field by field, and the Parcel constructor must read in the same order writeToParcel
 * writes. Every getter and setter calls Utils.assertRunningOnMainThread first, but equals and the
 * parcel code read the fields directly. The nested Type enum gives the string labels for the offer
 * types, while the type field itself stays a plain String.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

public class Offer implements Parcelable {
  /**
   * The same string is the label of Type.YOU_TUBE_VIDEO below, so the constant and the enum agree.
   */
  public static final String YOUTUBE_OFFER = "you_tube_video";

  public enum Type {
    YOU_TUBE_VIDEO(YOUTUBE_OFFER),
    WEB_TRAFFIC("web_traffic"),
    VAST_VIDEO("vast_video");
    private String label;

    Type(String label) {
      this.label = label;
    }

    /**
     * Returns the label instead of the constant name; for example, VAST_VIDEO gives "vast_video".
     */
    @Override
    public final String toString() {
      return label;
    }
  }

  public static final Parcelable.Creator<Offer> CREATOR = new Parcelable.Creator<Offer>() {
    @Override
    public final Offer createFromParcel(Parcel in) {
      return new Offer(in);
    }

    @Override
    public final Offer[] newArray(int size) {
      return new Offer[size];
    }
  };

  @SerializedName("id")
  private String offerId;
  @SerializedName("description")
  private String description;
  @SerializedName("title")
  private String title;
  @SerializedName("type")
  private String type;
  @SerializedName("reward_id")
  private String rewardId;
  @SerializedName("reward_text")
  private String rewardText;
  @SerializedName("reward_token")
  private String rewardToken;
  @SerializedName("reward_quantity")
  private int rewardQuantity;
  @SerializedName("show_close_button")
  private boolean showCloseButton;
  @SerializedName("offer_initiation_timeout_in_seconds")
  private int offerInitiationTimeout = 8;

  /**
   * Without an annotation Gson still maps this field under its Java name; it is also parceled and
   * counted in equals.
   */
  private String transactionId;

  public Offer() {

  }

  /**
   * Order is seven strings, an int, a boolean, a string and an int, and must match writeToParcel
   * exactly; a mismatch would assign values to the wrong fields.
   */
  public Offer(Parcel in) {
    offerId = Utils.readStringFromParcel(in);
    description = Utils.readStringFromParcel(in);
    title = Utils.readStringFromParcel(in);
    type = Utils.readStringFromParcel(in);
    rewardId = Utils.readStringFromParcel(in);
    rewardText = Utils.readStringFromParcel(in);
    rewardToken = Utils.readStringFromParcel(in);
    rewardQuantity = in.readInt();
    // Booleans go through Utils helpers on both sides, so the read and the write must keep using
    // the same pair.
    showCloseButton = Utils.readBooleanFromParcel(in);
    transactionId = Utils.readStringFromParcel(in);
    offerInitiationTimeout = in.readInt();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public boolean equals(Object other) {
    // Compares all eleven fields, transactionId included, so two copies of one offer with
    // different transaction ids are unequal.
    boolean result = other == this;

    if (!result && other instanceof Offer) {
      final Offer otherOffer = (Offer) other;

      result = TextUtils.equals(otherOffer.offerId, offerId)
          && TextUtils.equals(otherOffer.title, title)
          && TextUtils.equals(otherOffer.description, description)
          && TextUtils.equals(otherOffer.type, type)
          && TextUtils.equals(otherOffer.rewardId, rewardId)
          && TextUtils.equals(otherOffer.rewardText, rewardText)
          && TextUtils.equals(otherOffer.rewardToken, rewardToken)
          && otherOffer.rewardQuantity == rewardQuantity
          && otherOffer.showCloseButton == showCloseButton
          && TextUtils.equals(otherOffer.transactionId, transactionId)
          && otherOffer.offerInitiationTimeout == offerInitiationTimeout;
    }

    return result;
  }

  public String getDescription() {

    Utils.assertRunningOnMainThread();

    return description;
  }

  public void setDescription(String description) {

    Utils.assertRunningOnMainThread();

    this.description = description;
  }

  public String getId() {

    Utils.assertRunningOnMainThread();

    return offerId;
  }

  public void setId(String id) {

    Utils.assertRunningOnMainThread();

    this.offerId = id;
  }

  public String getRewardId() {

    Utils.assertRunningOnMainThread();

    return rewardId;
  }

  public void setRewardId(String rewardId) {

    Utils.assertRunningOnMainThread();

    this.rewardId = rewardId;
  }

  public int getRewardQuantity() {

    Utils.assertRunningOnMainThread();

    return rewardQuantity;
  }

  public void setRewardQuantity(int rewardQuantity) {

    Utils.assertRunningOnMainThread();

    this.rewardQuantity = rewardQuantity;
  }

  public String getRewardText() {

    Utils.assertRunningOnMainThread();

    return rewardText;
  }

  public void setRewardText(String rewardText) {

    Utils.assertRunningOnMainThread();

    this.rewardText = rewardText;
  }

  public String getRewardToken() {

    Utils.assertRunningOnMainThread();

    return rewardToken;
  }

  public void setRewardToken(String rewardToken) {

    Utils.assertRunningOnMainThread();

    this.rewardToken = rewardToken;
  }

  public boolean isShowCloseButton() {

    Utils.assertRunningOnMainThread();

    return showCloseButton;
  }

  public void setShowCloseButton(boolean showCloseButton) {

    Utils.assertRunningOnMainThread();

    this.showCloseButton = showCloseButton;
  }

  public String getTitle() {

    Utils.assertRunningOnMainThread();

    return title;
  }

  public void setTitle(String title) {

    Utils.assertRunningOnMainThread();

    this.title = title;
  }

  public String getTransactionId() {

    Utils.assertRunningOnMainThread();

    return transactionId;
  }

  public void setTransactionId(String transactionId) {

    Utils.assertRunningOnMainThread();

    this.transactionId = transactionId;
  }

  public String getType() {

    Utils.assertRunningOnMainThread();

    return type;
  }

  public void setType(String type) {

    Utils.assertRunningOnMainThread();

    this.type = type;
  }

  public int getOfferInitiationTimeout() {

    Utils.assertRunningOnMainThread();

    return offerInitiationTimeout;
  }

  public void setOfferInitiationTimeout(int offerInitiationTimeout) {

    Utils.assertRunningOnMainThread();

    this.offerInitiationTimeout = offerInitiationTimeout;
  }

  /**
   * Writes the same order that the Parcel constructor reads; adding a field means adding it at the
   * same place in both methods.
   */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    Utils.writeStringToParcel(dest, offerId);
    Utils.writeStringToParcel(dest, description);
    Utils.writeStringToParcel(dest, title);
    Utils.writeStringToParcel(dest, type);
    Utils.writeStringToParcel(dest, rewardId);
    Utils.writeStringToParcel(dest, rewardText);
    Utils.writeStringToParcel(dest, rewardToken);
    dest.writeInt(rewardQuantity);
    Utils.writeBooleanToParcel(dest, showCloseButton);
    Utils.writeStringToParcel(dest, transactionId);
    dest.writeInt(offerInitiationTimeout);
  }
}
