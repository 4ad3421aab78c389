/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no public registry serves: only
 * the members that this app calls. It has no network: a load serves a plain placeholder ad and
 * reports it loaded on the main looper.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdRequest;

/** A rewarded video: shown once when loaded, it opens, earns its reward and closes. */
public class RewardedAd {
    private static final String TAG = "AdMobStandIn";
    /** The error code of a show while no ad is loaded. */
    private static final int ERROR_CODE_NOT_READY = 2;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final String adUnitId;
    private boolean loaded;

    public RewardedAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest adRequest, RewardedAdLoadCallback callback) {
        mainHandler.post(() -> {
            loaded = true;
            Log.i(TAG, "rewarded " + adUnitId + " loaded");
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        if (!loaded) {
            mainHandler.post(() -> callback.onRewardedAdFailedToShow(ERROR_CODE_NOT_READY));
            return;
        }
        loaded = false;
        mainHandler.post(() -> {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(new RewardItem() {
            });
            callback.onRewardedAdClosed();
        });
    }
}
