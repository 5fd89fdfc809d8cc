/*
 * Holds one offers response, either filled by Gson from the JSON keys in the SerializedName
 * annotations or rebuilt from a Parcel. The Parcel constructor must read the fields in exactly the
 * order writeToParcel writes them: the offer list, the requirement list, the preload list, the
 * UiComponents, then the int timeout. Each list read back is copied into an ImmutableList, and a
 * list written as null comes back as null. Callers then read the data through getters, with
 * getOffer picking the first offer and the has methods checking for presence.
 */
package com.draratix.android.sdk.api.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.draratix.android.sdk.utility.DraraTixLog;
import com.draratix.android.sdk.utility.Utils;

import java.util.List;

/**
 * Object which models the API format for offer status.
 */
@SuppressWarnings("PMD.TooManyFields")
public final class OffersAvailableResponse implements Parcelable {
    /**
     * These key strings repeat the SerializedName keys on the fields below, so a key renamed in
     * one place must be renamed in the other.
     */
    public static final String FIELD_INVENTORY_CACHE_TIMEOUT = "inventory_cache_timeout_in_seconds";
    public static final String FIELD_OFFERS_AVAILABLE = "offers_available";
    public static final String FIELD_OFFERS_TO_PRELOAD = "offers_to_preload";
    public static final String FIELD_REQUIRED_INFORMATION = "required_information";
    public static final String FIELD_UI_COMPONENTS = "ui_components";

    @SerializedName("offers_available") private final ImmutableList<Offer> offersAvailable;
    @SerializedName("required_information") private final ImmutableList<Requirement> requiredInformation;
    @SerializedName("offers_to_preload") private final ImmutableList<OfferToPreload> offersToPreload;
    @SerializedName("ui_components") private final UiComponents uiComponents;
    @SerializedName("inventory_cache_timeout_in_seconds") private final int inventoryCacheTimeoutInSeconds;

    /**
     * Each read must line up with the matching write in writeToParcel. Swapping two reads, for
     * example the int before the UiComponents, would shift every later value in the Parcel.
     */
    public OffersAvailableResponse(Parcel in) {
        List<Offer> readOfferList = in.createTypedArrayList(Offer.CREATOR);
        // A non-null list is copied into an array sized to the list and wrapped. A null list stays
        // null, so a null list survives a round trip through the Parcel.
        offersAvailable = (readOfferList != null)
                ? new ImmutableList<>(readOfferList.toArray(new Offer[readOfferList.size()]))
                : null;

        List<Requirement> readRequirementList = in.createTypedArrayList(Requirement.CREATOR);
        requiredInformation = (readRequirementList != null)
                ? new ImmutableList<>(readRequirementList.toArray(new Requirement[readRequirementList.size()]))
                : null;

        List<OfferToPreload> readOfferToPreloadList = in.createTypedArrayList(OfferToPreload.CREATOR);
        offersToPreload = (readOfferToPreloadList != null)
                ? new ImmutableList<>(readOfferToPreloadList.toArray(new OfferToPreload[readOfferToPreloadList.size()]))
                : null;

        // This read pairs with Utils.writeToParcel in writeToParcel, so both sides of the layout
        // for this field are handled by those helpers.
        uiComponents = Utils.readFromParcel(in, UiComponents.class);
        inventoryCacheTimeoutInSeconds = in.readInt();
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof OffersAvailableResponse)) {
            return false;
        }

        final OffersAvailableResponse that = (OffersAvailableResponse) obj;

        // Every field takes part in the comparison, the int through autoboxing, and compareObjects
        // is used for the nullable references.
        return Utils.compareObjects(that.offersAvailable, this.offersAvailable)
                && Utils.compareObjects(that.requiredInformation, this.requiredInformation)
                && Utils.compareObjects(that.offersToPreload, this.offersToPreload)
                && Utils.compareObjects(that.uiComponents, this.uiComponents)
                && Utils.compareObjects(that.inventoryCacheTimeoutInSeconds, this.inventoryCacheTimeoutInSeconds);
    }

    /**
     * Return inventory cache timeout in seconds.
     *
     * @return cache timeout
     */
    public int getInventoryCacheTimeoutInSecs() {
        return inventoryCacheTimeoutInSeconds;
    }


    /**
     * Returns the first available offer, or null when the list is null or empty. For example, a
     * list of three offers yields the one at index 0.
     */
    public Offer getOffer() {
        if (offersAvailable != null && offersAvailable.size() > 0) {
            return offersAvailable.get(0);
        } else {
            return null;
        }
    }

    public ImmutableList<Offer> getOffersAvailable() {
        return offersAvailable;
    }

    public ImmutableList<OfferToPreload> getOffersToPreload() {
        return offersToPreload;
    }

    public ImmutableList<Requirement> getRequiredInformation() {
        return requiredInformation;
    }

    public UiComponents getUiComponents() {
        return uiComponents;
    }

    /**
     * uiComponents is dereferenced here without a null check, so this call and hasLoadingScreen
     * need uiComponents to be set.
     */
    public UiComponents.WebLoadingScreen getWebLoadingScreen() {
        return getUiComponents().getWebLoadingScreen();
    }

    /**
     * True only for a non-null list with at least one entry. Both null and an empty list give
     * false.
     */
    public boolean hasRequiredInformation() {
        return (requiredInformation != null && requiredInformation.size() > 0);
    }

    public boolean hasLoadingScreen() {
        return (getWebLoadingScreen() != null);
    }

    /**
     * Logs one verbose line per requirement, with its name and type. A null list logs a single
     * notice, and an empty list logs nothing.
     */
    public void logRequiredInformation() {
        if (requiredInformation == null) {
            DraraTixLog.v("No requiredInformation");
            return;
        }

        for (int i = 0; i < requiredInformation.size(); i++) {
            Requirement req = requiredInformation.get(i);
            DraraTixLog.v("Requires " + req.getName() + " : " + req.getType());
        }
    }

    public static final Creator<OffersAvailableResponse> CREATOR = new Creator<OffersAvailableResponse>() {
        @Override
        public OffersAvailableResponse createFromParcel(Parcel in) {
            return new OffersAvailableResponse(in);
        }

        @Override
        public OffersAvailableResponse[] newArray(int size) {
            return new OffersAvailableResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Under Android Parcel behavior, writeTypedList writes a -1 marker for a null list, and
        // createTypedArrayList turns that marker back into null on read.
        dest.writeTypedList(offersAvailable);
        dest.writeTypedList(requiredInformation);
        dest.writeTypedList(offersToPreload);
        Utils.writeToParcel(dest, uiComponents, flags);
        dest.writeInt(inventoryCacheTimeoutInSeconds);
    }
}
