/*
 * Holds the styling of the user info form: title text, color and size, background color and alpha,
 * and five optional image lists. It is filled by Gson or rebuilt from a Parcel. The Parcel layout
 * is title, titleColor, titleSize, backgroundColor and backgroundAlpha, followed by the image
 * lists in the order background, footer, submit button, title background, title transition. The
 * getters expose each field, with the image lists returned as plain Lists that may be null.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Model class for the API ui offer request reply ui component for user info form.
 */
@SuppressWarnings("PMD.TooManyFields")
public final class UserInfoForm implements Parcelable {

    @SerializedName("title") private final String title;
    @SerializedName("title_color") private final String titleColor;
    @SerializedName("title_size") private final int titleSize;
    @SerializedName("background_color") private final String backgroundColor;
    @SerializedName("background_alpha") private final float backgroundAlpha;
    @SerializedName("background_image") private final ImmutableList<ImageWrapper> backgroundImage;
    @SerializedName("footer_image") private final ImmutableList<ImageWrapper> footerImage;
    @SerializedName("submit_button_image") private final ImmutableList<ImageWrapper> submitButtonImage;
    @SerializedName("title_background_image") private final ImmutableList<ImageWrapper> titleBackgroundImage;
    @SerializedName("title_transition_image") private final ImmutableList<ImageWrapper> titleTransitionImage;

    public static final Parcelable.Creator<UserInfoForm> CREATOR = new Parcelable.Creator<UserInfoForm>() {
        @Override
        public UserInfoForm createFromParcel(Parcel source) {
            return new UserInfoForm(source);
        }

        @Override
        public UserInfoForm[] newArray(int size) {
            return new UserInfoForm[size];
        }
    };

    /**
     * Each read matches the write at the same position in writeToParcel. The int and the float sit
     * between the strings, so any reordering misreads every later field.
     */
    public UserInfoForm(Parcel in) {
        title = Utils.readStringFromParcel(in);
        titleColor = Utils.readStringFromParcel(in);
        titleSize = in.readInt();
        backgroundColor = Utils.readStringFromParcel(in);
        backgroundAlpha = in.readFloat();

        // The single readList variable is reused for all five lists. Each one is wrapped if
        // present, and null stays null.
        List<ImageWrapper> readList = in.createTypedArrayList(ImageWrapper.CREATOR);
        backgroundImage = (readList != null)
                ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()])) : null;

        // The footer list is second in the Parcel even though the field is declared after
        // backgroundImage and before submitButtonImage, so it keeps its Parcel position.
        readList = in.createTypedArrayList(ImageWrapper.CREATOR);
        footerImage = (readList != null)
                ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()])) : null;

        readList = in.createTypedArrayList(ImageWrapper.CREATOR);
        submitButtonImage = (readList != null)
                ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()])) : null;

        readList = in.createTypedArrayList(ImageWrapper.CREATOR);
        titleBackgroundImage = (readList != null)
                ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()])) : null;

        readList = in.createTypedArrayList(ImageWrapper.CREATOR);
        titleTransitionImage = (readList != null)
                ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()])) : null;
    }

    /**
     * The parameter order differs from both the field and the Parcel order. backgroundColor comes
     * before titleSize, and submit button before footer. Several parameters share a type, so a
     * swapped argument compiles without error.
     */
    public UserInfoForm(String _title,
                        String _titleColor,
                        String _backgroundColor,
                        int _titleSize,
                        float _backgroundAlpha,
                        ImmutableList<ImageWrapper> _backgroundImage,
                        ImmutableList<ImageWrapper> _submitButtonImage,
                        ImmutableList<ImageWrapper> _footerImage,
                        ImmutableList<ImageWrapper> _titleBackgroundImage,
                        ImmutableList<ImageWrapper> _titleTransitionImage) {
        title = _title;
        titleColor = _titleColor;
        backgroundColor = _backgroundColor;
        titleSize = _titleSize;
        backgroundAlpha = _backgroundAlpha;
        backgroundImage = _backgroundImage;
        submitButtonImage = _submitButtonImage;
        footerImage = _footerImage;
        titleBackgroundImage = _titleBackgroundImage;
        titleTransitionImage = _titleTransitionImage;
    }


    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UserInfoForm)) {
            return false;
        }

        final UserInfoForm that = (UserInfoForm) obj;

        // backgroundAlpha is compared with float ==, so values must match bit for bit after
        // rounding. For example, 0.5f equals 0.5f but not 0.50001f.
        return TextUtils.equals(that.title, this.title)
                && TextUtils.equals(that.titleColor, this.titleColor)
                && TextUtils.equals(that.backgroundColor, this.backgroundColor)
                && that.titleSize == this.titleSize
                && that.backgroundAlpha == this.backgroundAlpha
                && Utils.compareObjects(that.backgroundImage, this.backgroundImage)
                && Utils.compareObjects(that.footerImage, this.footerImage)
                && Utils.compareObjects(that.submitButtonImage, this.submitButtonImage)
                && Utils.compareObjects(that.titleBackgroundImage, this.titleBackgroundImage)
                && Utils.compareObjects(that.titleTransitionImage, this.titleTransitionImage);
    }

    /**
     * The getter names use underscores, unlike the field names, so callers must use these exact
     * names.
     */
    public float getBackground_alpha() {
        return backgroundAlpha;
    }

    public String getBackground_color() {
        return backgroundColor;
    }

    /**
     * This and the other image getters return the stored ImmutableList as a List, or null when the
     * list was absent.
     */
    public List<ImageWrapper> getBackground_image() {
        return backgroundImage;
    }

    public List<ImageWrapper> getFooter_image() {
        return footerImage;
    }

    public List<ImageWrapper> getSubmit_button_image() {
        return submitButtonImage;
    }

    public String getTitle() {
        return title;
    }

    public List<ImageWrapper> getTitle_background_image() {
        return titleBackgroundImage;
    }

    public String getTitle_color() {
        return titleColor;
    }

    public int getTitle_size() {
        return titleSize;
    }

    public List<ImageWrapper> getTitle_transition_image() {
        return titleTransitionImage;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeStringToParcel(dest, title);
        Utils.writeStringToParcel(dest, titleColor);
        dest.writeInt(titleSize);
        Utils.writeStringToParcel(dest, backgroundColor);
        dest.writeFloat(backgroundAlpha);
        // The five lists are written in the same order the Parcel constructor reads them. Each
        // null list is written as a marker that reads back as null.
        dest.writeTypedList(backgroundImage);
        dest.writeTypedList(footerImage);
        dest.writeTypedList(submitButtonImage);
        dest.writeTypedList(titleBackgroundImage);
        dest.writeTypedList(titleTransitionImage);
    }
}
