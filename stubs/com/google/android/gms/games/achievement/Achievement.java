/* Stand-in for a Play Games achievement and the player's state of it. */
package com.google.android.gms.games.achievement;

public class Achievement {

    public static final int STATE_UNLOCKED = 0;
    public static final int STATE_REVEALED = 1;

    private final String achievementId;
    private final String name;
    /**
     * Starts revealed; real Play Games achievements may also start hidden.
     */
    int state = STATE_REVEALED;

    Achievement(String achievementId, String name) {
        this.achievementId = achievementId;
        this.name = name;
    }

    public String getAchievementId() {
        return achievementId;
    }

    public String getName() {
        return name;
    }

    public int getState() {
        return state;
    }
}
