/*
 * Robolectric tests of MainActivity's device and platform getters, asset reads, URL opening, back
 * key and lifecycle hooks. Each test begins with Game.start except the lifecycle test, which keeps
 * the launcher's ActivityController so it can drive pause, resume, stop and destroy.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.KeyEvent;

import com.unity3d.player.UnityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class PlatformTest {
    /**
     * Sending both the down and the up event makes one real press, so the test holds whichever of
     * the two the activity reacts to.
     */
    private static void pressBack(MainActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void deviceValues() throws Exception {
        MainActivity activity = Game.start();
        // As on Android, where a Settings.System read of ANDROID_ID is answered from Settings.Secure.
        Settings.System.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        assertEquals("a1b2c3", activity.GetImei());
        assertEquals(Build.VERSION.RELEASE, activity.GetOsVersion());
        // Only a non-null value is required, since the MAC address depends on the environment.
        assertTrue(activity.GetMacAddress() != null);
    }

    @Test
    public void platformValues() throws Exception {
        MainActivity activity = Game.start();

        assertEquals("2001", activity.GetChannelId());
        // The platform data is newline-separated key=value lines; only the first two lines and the
        // last one are pinned, so lines between them may change without breaking the test.
        assertTrue(activity.GetPlatformData().startsWith("name=google\nid=2001\n"));
        assertTrue(activity.GetPlatformData().endsWith("\ndomain=http://game-server.example"));
        assertEquals("loading_bg_xs_en", activity.GetLoadingFileName());
        assertEquals("login_bg_xs_en", activity.GetGetCoverFileName());
    }

    @Test
    public void innerAssetFileGivesTheAssetsBytesOrNull() throws Exception {
        MainActivity activity = Game.start();

        // The expected bytes are read straight from the packaged asset, so the test holds whatever
        // that file contains; an unknown name must give null rather than throw.
        try (InputStream asset = activity.getAssets().open("loading_bg_xs_en.png")) {
            assertArrayEquals(asset.readAllBytes(), activity.GetInnerAssetFile("loading_bg_xs_en.png"));
        }
        assertTrue(activity.GetInnerAssetFile("login_bg_xs_en.png").length > 0);
        assertNull(activity.GetInnerAssetFile("nothing.png"));
    }

    @Test
    public void openUrlStartsAViewIntent() throws Exception {
        MainActivity activity = Game.start();

        activity.OpenUrl("https://example.org/x");

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("https://example.org/x"), started.getData());
    }

    @Test
    public void backKeyToastsFirstAndFinishesOnASecondPressWithinTwoSeconds() throws Exception {
        MainActivity activity = Game.start();

        // The first press only shows the toast; the second, made at once, falls inside the
        // two-second window and finishes the activity.
        pressBack(activity);
        assertEquals("Click again to exit the game", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lifecycleReachesTheBannerAndReleasesBilling() throws Exception {
        // The controller is kept here, rather than using Game.start, because the lifecycle has to
        // be driven; the settles let the launch and the banner load finish before the log is
        // reset.
        ActivityController<? extends Activity> controller = UnityLauncher.launch(RuntimeEnvironment.getApplication());
        UnityLauncher.settle();
        ((MainActivity) controller.get()).loadBanner();
        UnityLauncher.settle();
        ShadowLog.reset();

        // A pause and resume first produce the "resumed" line; the teardown that follows must
        // reach billing, which shows up as "Destroying the manager.".
        controller.pause().resume();
        controller.pause().stop().destroy();

        String logs = Game.logs();
        assertTrue(logs.contains("paused"));
        assertTrue(logs.contains("resumed"));
        assertTrue(logs.contains("destroyed"));
        assertTrue(logs.contains("Destroying the manager."));
    }
}
