/*
 * Models an app user with a user id and a distributor id that are fixed at construction, plus a
 * postal code that can change later. The postal code getter and setter are synchronized on the
 * instance, so a code set on one thread is seen by a later get on another thread.
 */
package com.draratix.android.sdk.api.data;

/**
 * Class which models an app user.
 */
public class User {
    /**
     * postalCode is the only mutable field and starts as null until setPostalCode is called.
     */
    private String postalCode;
    private final String userId;
    private final String distributorId;

    public User(final String _userId, final String _distributorId) {
        userId = _userId;
        distributorId = _distributorId;
    }

    public String getDistributorId() {
        return distributorId;
    }

    public synchronized String getPostalCode() {
        return postalCode;
    }

    public String getUserId() {
        return userId;
    }

    public synchronized void setPostalCode(final String _postalCode) {
        postalCode = _postalCode;
    }
}
