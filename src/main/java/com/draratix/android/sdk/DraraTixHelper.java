/*
 * Holds, in one process-wide instance that each initialize call replaces, the application context,
 * the user (user id and distributor id) and the property id, and answers the SDK's questions about
 * identity and the device's place. A place is found from the last network fix, then through the
 * platform Geocoder, to a postal or country code; each step yields null when a permission, a fix,
 * a geocoder or an address is missing. processActivityResult is the other half of
 * DraraTixPresentation.show: it turns the offer screen's result code and outcome extra into one
 * listener call. initialize must run before getInstance or getContext is used.
 */
package com.draratix.android.sdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

import com.draratix.android.sdk.api.data.Offer;
import com.draratix.android.sdk.api.data.User;
import com.draratix.android.sdk.utility.DraraTixLog;

import java.io.IOException;
import java.util.List;

/**
 * The SDK's entry: who the app and its user are, where the device is, and the outcome of a shown
 * offer.
 */
public final class DraraTixHelper {
    /**
     * Set only by initialize; a later call replaces it, and anyone still holding the old instance
     * keeps the old ids.
     */
    private static DraraTixHelper instance;

    private final Context context;
    private final User user;
    private final String propertyId;

    private DraraTixHelper(Context context, String distributorId, String propertyId, String userId) {
        this.context = context;
        // The distributor id is kept inside the User rather than in a field of its own, and
        // getDistributorId reads it back from there.
        this.user = new User(userId, distributorId);
        this.propertyId = propertyId;
    }

    /**
     * Starts the SDK for the app's distributor and property and the given user.
     */
    public static synchronized void initialize(Context context, String distributorId, String propertyId, String userId) {
        // Stores the application context rather than the passed one, so an activity given here is
        // not kept alive by the static instance.
        instance = new DraraTixHelper(context.getApplicationContext(), distributorId, propertyId, userId);
    }

    /**
     * Null until {@link #initialize}.
     */
    public static synchronized DraraTixHelper getInstance() {
        return instance;
    }

    public static Context getContext() {
        // Throws a NullPointerException when initialize has not run, since getInstance is then
        // null.
        return getInstance().context;
    }

    public String getDistributorId() {
        return user.getDistributorId();
    }

    public String getUserId() {
        return user.getUserId();
    }

    public String getPropertyId() {
        return propertyId;
    }

    public String getAndroidId() {
        // Read from the system's secure settings on each call; nothing is cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The postal code that the user gave, or null.
     */
    public String getEnteredPostalCode() {
        return user.getPostalCode();
    }

    /**
     * The device's last known location, when the app may read it; else null.
     */
    public Location getCurrentLocation() {
        // Without the coarse location permission the method returns null before it reaches the
        // LocationManager.
        if (context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        final LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider's cached fix is read, and no new fix is requested; the result
        // is null when that provider has none.
        return locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }

    public String getCurrentPostalCode() {
        // Each call geocodes anew, so reading both the postal code and the country code means two
        // lookups.
        final Address address = getCurrentAddress();
        return address == null ? null : address.getPostalCode();
    }

    public String getCurrentCountryCode() {
        final Address address = getCurrentAddress();
        return address == null ? null : address.getCountryCode();
    }

    private Address getCurrentAddress() {
        final Location location = getCurrentLocation();
        // When Geocoder.isPresent is false the device has no geocoding backend, so no address can
        // come.
        if (location == null || !Geocoder.isPresent()) {
            return null;
        }
        try {
            // Asks for at most one address; the call is synchronous, so the caller waits until the
            // lookup returns.
            final List<Address> addresses = new Geocoder(context).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A null list and an empty list both mean no address.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException e) {
            DraraTixLog.e("No address for the current location", e);
            return null;
        }
    }

    /**
     * Hands the outcome of a shown offer (the result of the screen that
     * {@link DraraTixPresentation#show} started) to the listener. Other results are not the SDK's.
     */
    public static void processActivityResult(Activity activity, int requestCode, int resultCode, Intent data, DraraTixListener listener) {
        // A result under another request code belongs to the app. A null intent carries no
        // outcome, so no listener method is called, not even onError.
        if (requestCode != DraraTixPresentation.REQUEST_CODE || data == null) {
            return;
        }
        final Offer offer = data.getParcelableExtra(DraraTixOfferActivity.EXTRA_OFFER);
        final String outcome = data.getStringExtra(DraraTixOfferActivity.EXTRA_OUTCOME);
        // Example: RESULT_CLOSED with outcome "opted_out" calls onUserOptedOut, while
        // RESULT_CLOSED with "closed" or no outcome falls through to onOfferCancelled. A result
        // code other than these two calls nothing.
        if (resultCode == DraraTixOfferActivity.RESULT_COMPLETED) {
            listener.onOfferCompleted(offer);
        } else if (resultCode == DraraTixOfferActivity.RESULT_CLOSED) {
            if (DraraTixOfferActivity.OUTCOME_OPTED_OUT.equals(outcome)) {
                listener.onUserOptedOut();
            } else if (DraraTixOfferActivity.OUTCOME_NO_CONTENT.equals(outcome)) {
                listener.onNoContentAvailable();
            } else if (DraraTixOfferActivity.OUTCOME_ERROR.equals(outcome)) {
                // The code is 0 when the extra is absent; the offer screen sends the WebView's
                // error code, or 0.
                final int errorCode = data.getIntExtra(DraraTixOfferActivity.EXTRA_ERROR_CODE, 0);
                listener.onError(errorCode, new Exception("The offer failed with error " + errorCode));
            } else {
                listener.onOfferCancelled(offer);
            }
        }
    }

    /**
     * The outcome of a shown offer.
     */
    public interface DraraTixListener {
        void onNoContentAvailable();

        void onOfferCancelled(Offer offer);

        void onOfferCompleted(Offer offer);

        void onUserOptedOut();

        void onError(int errorCode, Exception error);
    }
}
