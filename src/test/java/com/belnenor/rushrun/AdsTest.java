/*
 * Robolectric tests of the rewarded video, interstitial and banner calls that Unity makes on
 * MainActivity, checked through the Unity messages, log lines and views they leave behind. Most
 * tests begin with Game.start and call UnityLauncher.settle after each step, so that posted ad
 * callbacks have run before anything is checked.
 */
package com.belnenor.rushrun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.unity3d.player.UnityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void rewardedVideoOpensRewardsClosesAndLoadsTheNext() throws Exception {
        MainActivity activity = Game.start();
        assertTrue(activity.IsReadyRewardAd());
        // Resetting the log here means the later contains checks see only what the play caused,
        // not the loading done at start.
        ShadowLog.reset();

        // The list pins both messages the show sends to Unity and their order; IsVideoAdReady
        // afterwards shows that a new ad was loaded once the first was used.
        assertEquals(Arrays.asList("ShowVideoAdNotify 2", "ShowVideoAdNotify 4|1"), Game.unityMessages(activity::PlayRewardAd));
        assertTrue(Game.logs().contains("onRewardedAdLoaded() called"));
        assertTrue(activity.IsVideoAdReady());
    }

    @Test
    public void rewardedVideoThatIsUsedUpFailsToShowWithItsCode() throws Exception {
        MainActivity activity = Game.start();

        // Both plays run before anything is settled; the expected list fixes that the second
        // play's failure comes as a third message, after the first play's two.
        assertEquals(Arrays.asList("ShowVideoAdNotify 2", "ShowVideoAdNotify 4|1", "ShowVideoAdNotify 0|2"),
                Game.unityMessages(() -> {
                    activity.PlayRewardAd();
                    activity.PlayRewardAd();
                }));
    }

    @Test
    public void showVideoAdBeforeAnyAdLoadedGivesFalseAndLoadsOne() throws Exception {
        // The activity is built bare rather than through Game.start, so no ad is loaded yet: the
        // first ShowVideoAd returns false, and true after settle shows that the first call started
        // a load.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertFalse(activity.ShowVideoAd());
        UnityLauncher.settle();
        assertTrue(activity.ShowVideoAd());
    }

    @Test
    public void interstitialLoadsOnFirstPlayThenShowsAndLoadsTheNextOnClose() throws Exception {
        MainActivity activity = Game.start();
        // The first play only readies the ad; the second, after the log reset, shows it, and
        // closing it logs the next interstitial load.
        activity.PlayInterstitialAd();
        UnityLauncher.settle();
        assertTrue(activity.IsReadyInterstitialAd());
        ShadowLog.reset();

        activity.PlayInterstitialAd();
        UnityLauncher.settle();

        assertTrue(Game.logs().contains("onAdClosed() called"));
        assertTrue(Game.logs().contains("interstitial onAdLoaded() called"));
    }

    @Test
    public void bannerFillsItsContainerAtANinthOfTheScreenAndHides() throws Exception {
        MainActivity activity = Game.start();
        activity.loadBanner();
        UnityLauncher.settle();

        activity.PlayBannerAd();
        UnityLauncher.settle();

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertTrue(container.getChildAt(0) instanceof AdView);
        // The delta is one density step, so the banner's minimum width may differ from the screen
        // width by less than one dp in pixels.
        assertEquals(metrics.widthPixels, container.getChildAt(0).getMinimumWidth(), metrics.density);
        // The container height is the screen height divided by 9.1 and truncated; for example a
        // 1920 px screen gives 1920 / 9.1 = 210.99, so 210.
        assertEquals((int) (metrics.heightPixels / 9.1), container.getLayoutParams().height);
        assertTrue(activity.IsBannerAd());
        activity.hideBanner();
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void bannerPlayedBeforeAnyLoadLoadsAndShows() throws Exception {
        MainActivity activity = Game.start();
        // Hiding first empties the container, so the AdView found afterwards can only have come
        // from this PlayBannerAd.
        activity.hideBanner();

        activity.PlayBannerAd();
        UnityLauncher.settle();

        FrameLayout container = activity.findViewById(R.id.ad_view_container);
        assertTrue(container.getChildAt(0) instanceof AdView);
        assertTrue(activity.IsBannerAd());
    }
}
