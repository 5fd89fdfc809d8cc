/* Stand-in for the Play Games services' players API: the player that the client signed in. */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;

public class Players {

    public String getCurrentPlayerId(GoogleApiClient api) {
        return api.getPlayerId();
    }

    public Player getCurrentPlayer(GoogleApiClient api) {
        return new Player(api.getDisplayName());
    }
}
