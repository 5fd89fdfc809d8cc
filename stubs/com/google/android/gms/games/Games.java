/* Stand-in for the Play Games services' entry point (a sign-in and achievements service). */
package com.google.android.gms.games;

import com.google.android.gms.games.achievement.Achievements;

public final class Games {

    public static final Players Players = new Players();
    public static final Achievements Achievements = new Achievements();
}
