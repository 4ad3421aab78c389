/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no public registry serves: only
 * the members that this app calls. It has no network: a load serves a plain placeholder ad and
 * reports it loaded on the main looper.
 */
package com.google.android.gms.ads.initialization;

public interface OnInitializationCompleteListener {
    void onInitializationComplete(InitializationStatus initializationStatus);
}
