/*
 * Robolectric tests for the Google Play user and social plugins: sign-in, profile, sign-out and
 * achievements. Setup launches the game, creates the plugins by class name through PluginWrapper,
 * configures the user plugin, sets the account that sign-in will report and clears the recorded
 * game calls. Plugin answers reach the game as onResult lines of class, code (0 success, 1
 * failure), kind and message, and the tests compare those as exact lists after
 * AdsPluginsTest.calls filters them. The social plugin's achievement calls depend on the user
 * plugin's sign-in, so most tests log in first.
 */
package com.galritra;

import static com.galritra.AdsPluginsTest.info;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

import android.app.Activity;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.List;

import org.cocos2dx.lib.GameNatives;
import org.cocos2dx.plugin.PluginWrapper;
import org.cocos2dx.plugin.SocialGooglePlay;
import org.cocos2dx.plugin.UserGooglePlay;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPluginsTest {

    /**
     * Prefixes of each plugin's recorded answers, used as the filter for the list checks.
     */
    static final String USER = "onResult org.cocos2dx.plugin.UserGooglePlay ";
    static final String SOCIAL = "onResult org.cocos2dx.plugin.SocialGooglePlay ";

    Activity activity;
    UserGooglePlay user;
    SocialGooglePlay social;

    @Before
    public void launch() throws Exception {
        activity = PlatformStartTest.launch().setup().get();
        // Plugins are made by class name and cast back to reach their methods; the share plugin is
        // only created.
        user = (UserGooglePlay) PluginWrapper.initPlugin("org.cocos2dx.plugin.UserGooglePlay");
        social = (SocialGooglePlay) PluginWrapper.initPlugin("org.cocos2dx.plugin.SocialGooglePlay");
        PluginWrapper.initPlugin("org.cocos2dx.plugin.ShareGooglePlay");
        // Configuration work is posted, so the looper idles before the account is set and the
        // calls are cleared.
        user.configDeveloperInfo(info());
        idleMainLooper();
        GoogleApiClient.setDeviceAccount("p-1", "Ann");
        GameNatives.calls.clear();
    }

    /**
     * Login answers through posted work, so the looper idles before any check.
     */
    void login() {
        user.login(info());
        idleMainLooper();
    }

    @Test
    public void userLogsInGetsTheProfileAndLogsOut() {
        login();
        assertTrue(user.isLogined());
        // getProfile answers with the account as JSON; logout adds no answer but clears the
        // logged-in state.
        user.getProfile();
        user.logout();

        assertEquals(List.of(USER + "0 login Login succeeded ",
                USER + "0 profile getProfile success {\"id\":\"p-1\", \"name\":\"Ann\"}"), AdsPluginsTest.calls(USER));
        assertFalse(user.isLogined());
    }

    @Test
    public void signInFailureAnswersLoginAndProfileFailure() {
        // A null account makes sign-in fail, and profile then fails too.
        GoogleApiClient.setDeviceAccount(null, null);
        login();
        user.getProfile();

        assertFalse(user.isLogined());
        assertEquals(List.of(USER + "1 login Login failed ", USER + "1 profile getProfile failed "),
                AdsPluginsTest.calls(USER));
    }

    @Test
    public void achievementsLoadUnlockAndShowAndAReconnectResultSignsOut() {
        Games.Achievements.define("first-win", "First win");
        login();
        // Sign-in already loaded achievements once, so this explicit load gives the second loaded
        // answer.
        social.loadAchievements();
        idleMainLooper();
        social.submitAchievement(info("identifier", "first-win"));
        social.showAchievements();
        idleMainLooper();
        // showAchievements starts the viewer for a result with request code 10001.
        ShadowActivity.IntentForResult shown = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(10001, shown.requestCode);
        assertEquals("com.google.android.gms.games.VIEW_ACHIEVEMENTS", shown.intent.getAction());
        // An OK result keeps the player signed in; a result code of 10001 signs out and posts
        // social2NotifyLogout to the game.
        shadowOf(activity).receiveResult(shown.intent, Activity.RESULT_OK, null);
        assertTrue(user.isLogined());
        shadowOf(activity).receiveResult(shown.intent, 10001, null);

        // Here the filter is a regex alternation, so it keeps both the social answers and the
        // logout notice.
        assertEquals(List.of(SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "0 achievements Achievement unlocked ",
                "postNotification social2NotifyLogout "), AdsPluginsTest.calls("(onResult \\S+Social|postNotification social)"));
        assertFalse(user.isLogined());
    }

    @Test
    public void achievementIsSentOnceAndOtherCallsAnswerFailure() {
        Games.Achievements.define("ten-wins", "Ten wins");
        Games.Achievements.define("hundred-wins", "Hundred wins");
        login();
        // Unlocking the same id a second time gives no answer; an unlock without an identifier
        // fails at once.
        social.submitAchievement(info("identifier", "ten-wins"));
        idleMainLooper();
        social.submitAchievement(info("identifier", "ten-wins"));
        idleMainLooper();
        social.submitAchievement(info());
        // After logout the unlock fails, the achievements view starts nothing, and score,
        // leaderboard and reset each answer with a failure.
        user.logout();
        idleMainLooper();
        social.submitAchievement(info("identifier", "hundred-wins"));
        idleMainLooper();
        social.showAchievements();
        social.submitScore("board", 10);
        social.showLeaderboard("board");
        social.resetAchievements();

        assertEquals(List.of(SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "0 achievements Achievement unlocked ",
                SOCIAL + "1 achievements Identifier not specified ",
                SOCIAL + "1 achievements Achievement operation failed ",
                SOCIAL + "1 score Submit score not implemented ",
                SOCIAL + "1 leaderboard Show leaderboard not implemented ",
                SOCIAL + "1 achievements I'm pretty sure you can't reset cheevo's on google play "),
                AdsPluginsTest.calls(SOCIAL));
        // No viewer was started while signed out.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aFailedLoadAnswersFailureAndTheNextPlayerGetsTheirOwnAchievements() {
        Games.Achievements.define("boss", "Boss");
        login();
        social.submitAchievement(info("identifier", "boss"));
        user.logout();
        idleMainLooper();
        // Loading while signed out fails.
        social.loadAchievements();
        idleMainLooper();
        // The same id is defined again and a second account signs in; its unlock is answered, so
        // the earlier player's unlock does not count for the next player.
        Games.Achievements.define("boss", "Boss");
        GoogleApiClient.setDeviceAccount("p-2", "Bo");
        login();
        social.submitAchievement(info("identifier", "boss"));

        assertEquals(List.of(SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "0 achievements Achievement unlocked ",
                SOCIAL + "1 achievements Achievements load failed ",
                SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "0 achievements Achievement unlocked "), AdsPluginsTest.calls(SOCIAL));
    }

    @Test
    public void anUnlockThatFailedIsSentAgain() {
        Games.Achievements.define("streak", "Streak");
        login();
        user.logout();
        idleMainLooper();
        // A failed unlock is not remembered, so the same id is sent again and fails again.
        social.submitAchievement(info("identifier", "streak"));
        idleMainLooper();
        social.submitAchievement(info("identifier", "streak"));

        assertEquals(List.of(SOCIAL + "0 achievements Achievements loaded ",
                SOCIAL + "1 achievements Achievement operation failed ",
                SOCIAL + "1 achievements Achievement operation failed "), AdsPluginsTest.calls(SOCIAL));
    }
}
