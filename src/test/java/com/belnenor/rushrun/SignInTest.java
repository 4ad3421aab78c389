/*
 * Robolectric tests of Google sign-in and sign-out and of the analytics events the activity logs.
 * Sign-in sends success when a "com.google" account was added to the shadow AccountManager before
 * start; with no account it sends nothing and the uid stays null. login runs Login and the
 * activity it starts inside Game.unityMessages, and lastEvent reads the newest entry of the
 * analytics events list.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.unity3d.player.UnityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    private static void addDeviceAccount(String email) {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(email, "com.google"));
    }

    private static List<String> login(MainActivity activity) throws Exception {
        return Game.unityMessages(() -> {
            activity.Login("a", "b");
            UnityLauncher.settle();
            // Login's posted work is settled first; startActivities then lets UnityLauncher run
            // the activity it started, so the sign-in result comes back while output is still
            // being captured.
            UnityLauncher.startActivities(activity);
        });
    }

    private static Bundle lastEvent(String name) {
        List<FirebaseAnalytics.Event> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).events;
        // Only the newest event is checked and its name must match, so a call that logs nothing
        // leaves the previous event last.
        FirebaseAnalytics.Event last = events.get(events.size() - 1);
        assertEquals(name, last.name);
        return last.params;
    }

    @Test
    public void signInSendsSuccessAndGivesUidAndTokenAndIsFoundAtTheNextStart() throws Exception {
        addDeviceAccount("jane.doe@example.com");
        MainActivity activity = Game.start();

        assertEquals(Collections.singletonList("LoginNotify Successful"), login(activity));
        // The uid is digits, a '|', then the account email; GetSdkUid must return the same value.
        assertTrue(activity.GetUid().matches("\\d+\\|jane\\.doe@example\\.com"));
        assertEquals(activity.GetUid(), activity.GetSdkUid());
        // The token must have at least two dot-separated parts.
        assertTrue(activity.GetToken().split("\\.").length >= 2);

        ShadowLog.reset();
        // A second start with the same account must log the "already signed in" line.
        Game.start();
        assertTrue(Game.logs().contains("开始游戏检查到用户已经登录"));
    }

    @Test
    public void cancelledSignInSendsNothing() throws Exception {
        MainActivity activity = Game.start();

        assertEquals(Collections.emptyList(), login(activity));
        assertNull(activity.GetUid());
    }

    @Test
    public void signOutSendsSuccessAndNoAccountIsFoundAtTheNextStart() throws Exception {
        addDeviceAccount("jane.doe@example.com");
        MainActivity activity = Game.start();
        login(activity);

        // Logout sends exactly one success message, and the next start logs the "Google user not
        // signed in" line.
        assertEquals(Collections.singletonList("LogoutNotify Successful"), Game.unityMessages(activity::Logout));
        ShadowLog.reset();
        Game.start();
        assertTrue(Game.logs().contains("开始游戏检查到谷歌用户未登录"));
    }

    @Test
    public void logEventSendsEveryValueAsAString() throws Exception {
        MainActivity activity = Game.start();

        activity.RoleLevelUp("{\"roleId\":\"r1\",\"level\":5}");

        Bundle params = lastEvent("level_up");
        // The level, a JSON number, arrives in the bundle as the string "5".
        assertEquals("5", params.get("level"));
        assertEquals("r1", params.get("roleId"));
    }

    @Test
    public void submitEventReplacesAnEmptyParamAndIgnoresAnEmptyCall() throws Exception {
        MainActivity activity = Game.start();

        activity.SdkSubmitEvent("{\"eventName\":\"open_shop\",\"eventParam\":\"0\"}");
        UnityLauncher.settle();
        // An eventParam of "0" is treated as empty and replaced by the event name under
        // "gameTriggerEvent".
        assertEquals("open_shop", lastEvent("open_shop").get("gameTriggerEvent"));

        activity.SdkSubmitEvent("");
        UnityLauncher.settle();
        // An empty call must log no event, so open_shop is still the latest; lastEvent fails
        // otherwise.
        lastEvent("open_shop");
    }
}
