/*
 * Stand-in for Google Play services' API client (a sign-in service). No Play services run here:
 * it connects when the device has a player signed in to Play Games, which the host (or a test)
 * sets with setDeviceAccount.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {

    private static String playerId;
    private static String displayName;
    private boolean connected;

    /** The device's side: the Play Games player on it, or none (a null id). */
    public static void setDeviceAccount(String id, String name) {
        playerId = id;
        displayName = name;
    }

    public boolean connect() {
        connected = playerId != null;
        return connected;
    }

    public void disconnect() {
        connected = false;
    }

    public boolean isConnected() {
        return connected;
    }

    public String getPlayerId() {
        return playerId;
    }

    public String getDisplayName() {
        return displayName;
    }
}
