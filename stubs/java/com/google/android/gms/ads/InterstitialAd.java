/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no public registry serves: only
 * the members that this app calls. It has no network: a load serves a plain placeholder ad and
 * reports it loaded on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/** A full-screen ad: show displays the placeholder and closes it at once. */
public class InterstitialAd {
    private static final String TAG = "AdMobStandIn";
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        mainHandler.post(() -> {
            loading = false;
            loaded = true;
            Log.i(TAG, "interstitial " + adUnitId + " loaded");
            adListener.onAdLoaded();
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            Log.w(TAG, "interstitial " + adUnitId + " is not loaded");
            return;
        }
        loaded = false;
        Log.i(TAG, "interstitial " + adUnitId + " shown");
        mainHandler.post(() -> {
            Log.i(TAG, "interstitial " + adUnitId + " closed");
            adListener.onAdClosed();
        });
    }
}
