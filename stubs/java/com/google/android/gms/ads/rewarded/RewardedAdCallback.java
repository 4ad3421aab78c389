/*
 * Stand-in for Google AdMob (com.google.android.gms.ads), which no public registry serves: only
 * the members that this app calls. It has no network: a load serves a plain placeholder ad and
 * reports it loaded on the main looper.
 */
package com.google.android.gms.ads.rewarded;

public abstract class RewardedAdCallback {
    public void onRewardedAdOpened() {
    }

    public void onRewardedAdClosed() {
    }

    public abstract void onUserEarnedReward(RewardItem rewardItem);

    public void onRewardedAdFailedToShow(int errorCode) {
    }
}
