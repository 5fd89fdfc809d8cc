/* Stand-in for the Play Games services' achievement buffer: released by close(). */
package com.google.android.gms.games.achievement;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class AchievementBuffer {

    private List<Achievement> achievements;

    AchievementBuffer(List<Achievement> achievements) {
        this.achievements = achievements;
    }

    public Iterator<Achievement> iterator() {
        return achievements.iterator();
    }

    public void close() {
        achievements = Collections.emptyList();
    }
}
