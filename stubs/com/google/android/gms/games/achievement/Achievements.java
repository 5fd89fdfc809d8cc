/*
 * Stand-in for the Play Games services' achievements API (a game service). It keeps the game's
 * achievements, as the host (or a test) defines them for the game's console with define(), and
 * the player's unlocks of them.
 */
package com.google.android.gms.games.achievement;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Achievements {

    public interface LoadAchievementsResult {
        Status getStatus();

        AchievementBuffer getAchievements();
    }

    public interface UpdateAchievementResult {
        Status getStatus();
    }

    private final Map<String, Achievement> achievements = new LinkedHashMap<String, Achievement>();

    /** The console's side: the game has this achievement, locked. */
    public void define(String id, String name) {
        achievements.put(id, new Achievement(id, name));
    }

    /** The achievements; unless the client is signed in, none and a failed status. */
    public PendingResult<LoadAchievementsResult> load(GoogleApiClient api, boolean forceReload) {
        final List<Achievement> list = new ArrayList<Achievement>();
        if (api.isConnected()) {
            list.addAll(achievements.values());
        }
        final Status status = new Status(api.isConnected()
                ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_CLIENT_RECONNECT_REQUIRED);
        return new PendingResult<LoadAchievementsResult>(new LoadAchievementsResult() {
            public Status getStatus() {
                return status;
            }

            public AchievementBuffer getAchievements() {
                return new AchievementBuffer(list);
            }
        });
    }

    public PendingResult<UpdateAchievementResult> unlockImmediate(GoogleApiClient api, String id) {
        Achievement achievement = achievements.get(id);
        int code = GamesStatusCodes.STATUS_ACHIEVEMENT_UNKNOWN;
        if (achievement != null) {
            code = achievement.getState() == Achievement.STATE_UNLOCKED
                    ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_ACHIEVEMENT_UNLOCKED;
            achievement.state = Achievement.STATE_UNLOCKED;
        }
        final Status status = new Status(code);
        return new PendingResult<UpdateAchievementResult>(() -> status);
    }

    /** The intent of the Play Games screen that lists the achievements. */
    public Intent getAchievementsIntent(GoogleApiClient api) {
        return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
    }
}
