/*
 * Groups the three optional UI sections of an offers response: the user info form, the no-offer
 * section and the web loading screen. It is filled by Gson or rebuilt from a Parcel. Each section
 * goes through Utils.writeToParcel and Utils.readFromParcel in a fixed order: userInfoForm,
 * noOffer, webLoadingScreen. The nested WebLoadingScreen holds a background color string and an
 * image list, and it writes and reads them in its own order, the list first.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Model object which models UiComponents section of offers_available api response.
 */
@SuppressWarnings({"PMD.TooManyFields", "PMD.DataClass"})
public final class UiComponents implements Parcelable {
    @SerializedName("user_info_form") private final UserInfoForm userInfoForm;
    @SerializedName("no_offer") private final NoOffer noOffer;
    @SerializedName("web_loading_screen") private final WebLoadingScreen webLoadingScreen;
    public static final Creator<UiComponents> CREATOR = new Creator<UiComponents>() {
        @Override
        public UiComponents createFromParcel(Parcel in) {
            return new UiComponents(in);
        }

        @Override
        public UiComponents[] newArray(int size) {
            return new UiComponents[size];
        }
    };


    // The first parameter is noOffer, unlike the field and Parcel order, so callers must follow
    // the parameter order.
    public UiComponents(NoOffer noOffer, UserInfoForm userInfoForm, WebLoadingScreen webLoadingScreen) {
        this.userInfoForm = userInfoForm;
        this.noOffer = noOffer;
        this.webLoadingScreen = webLoadingScreen;
    }

    // The reads mirror writeToParcel exactly. Reading noOffer before userInfoForm, for example,
    // would misread both sections.
    public UiComponents(Parcel in) {
        userInfoForm = Utils.readFromParcel(in, UserInfoForm.class);
        noOffer = Utils.readFromParcel(in, NoOffer.class);
        webLoadingScreen = Utils.readFromParcel(in, WebLoadingScreen.class);
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof UiComponents)) {
            return false;
        }

        final UiComponents that = (UiComponents) obj;

        // compareObjects is used for each section so that two absent sections can compare as
        // equal.
        return Utils.compareObjects(that.userInfoForm, this.userInfoForm)
                && Utils.compareObjects(that.noOffer, this.noOffer)
                && Utils.compareObjects(that.webLoadingScreen, this.webLoadingScreen);
    }

    public NoOffer getNoOffer() {
        return noOffer;
    }

    public UserInfoForm getUserInfoForm() {
        return userInfoForm;
    }

    public WebLoadingScreen getWebLoadingScreen() {
        return webLoadingScreen;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        Utils.writeToParcel(dest, userInfoForm, flags);
        Utils.writeToParcel(dest, noOffer, flags);
        Utils.writeToParcel(dest, webLoadingScreen, flags);
    }

    // Holds the background color and image list of the web loading screen. It is parcelled on its
    // own inside UiComponents.
    public static final class WebLoadingScreen implements Parcelable {
        @SerializedName("background_color") private final String webLoadingBackgroundColor;
        @SerializedName("image") private final ImmutableList<ImageWrapper> webLoadingScreenImage;
        public static final Parcelable.Creator<WebLoadingScreen> CREATOR = new Parcelable.Creator<WebLoadingScreen>() {
            @Override
            public WebLoadingScreen createFromParcel(Parcel in) {
                return new WebLoadingScreen(in);
            }

            @Override
            public WebLoadingScreen[] newArray(int size) {
                return new WebLoadingScreen[size];
            }
        };


        public WebLoadingScreen(String _webLoadingBackgroundColor,
                                ImmutableList<ImageWrapper> _webLoadingScreenImage) {
            this.webLoadingBackgroundColor = _webLoadingBackgroundColor;
            this.webLoadingScreenImage = _webLoadingScreenImage;
        }

        /**
         * The image list is read before the color, the reverse of the field declaration order, to
         * match writeToParcel.
         */
        public WebLoadingScreen(Parcel in) {
            List<ImageWrapper> readList = in.createTypedArrayList(ImageWrapper.CREATOR);
            this.webLoadingScreenImage = (readList != null)
                    ? new ImmutableList<>(readList.toArray(new ImageWrapper[readList.size()]))
                    : null;

            this.webLoadingBackgroundColor = Utils.readStringFromParcel(in);
        }


        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }

            if (!(obj instanceof WebLoadingScreen)) {
                return false;
            }

            final WebLoadingScreen that = (WebLoadingScreen) obj;

            return TextUtils.equals(that.webLoadingBackgroundColor, this.webLoadingBackgroundColor)
                    && Utils.compareObjects(that.webLoadingScreenImage, this.webLoadingScreenImage);
        }

        public String getWebLoadingBackgroundColorString() {
            return webLoadingBackgroundColor;
        }

        /**
         * The ImmutableList is returned as a plain List and may be null.
         */
        public List<ImageWrapper> getWebLoadingScreenImage() {
            return webLoadingScreenImage;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The list is written first and the color second, and this order must stay in step
            // with the Parcel constructor.
            dest.writeTypedList(webLoadingScreenImage);
            Utils.writeStringToParcel(dest, webLoadingBackgroundColor);
        }
    }
}
