/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no public registry serves: only
 * the members that this app calls. It has no network: a load serves a plain placeholder ad and
 * reports it loaded on the main looper.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;

/** The banner: once loaded, a solid-colour placeholder view. */
public class AdView extends FrameLayout {
    private static final String TAG = "AdMobStandIn";
    private AdListener adListener = new AdListener() {
    };
    private String adUnitId;
    private boolean loading;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth(Math.round(adSize.width * density));
        setMinimumHeight(Math.round(adSize.height * density));
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        loading = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            loading = false;
            setBackgroundColor(Color.rgb(255, 160, 0));
            Log.i(TAG, "banner " + adUnitId + " loaded");
            adListener.onAdLoaded();
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public void pause() {
        Log.i(TAG, "banner " + adUnitId + " paused");
    }

    public void resume() {
        Log.i(TAG, "banner " + adUnitId + " resumed");
    }

    public void destroy() {
        Log.i(TAG, "banner " + adUnitId + " destroyed");
        setBackgroundColor(Color.TRANSPARENT);
    }
}
