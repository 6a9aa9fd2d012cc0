/*
 * Stand-in for the AdMob SDK's rewarded video listener (com.google.android.gms.ads.reward): not the
 * SDK, only the methods the project implements.
 */
package com.google.android.gms.ads.reward;

public interface RewardedVideoListener {

    void onAdLoaded();

    void onAdFailedToLoad(String message);

    void onAdOpened();

    void onAdFailedToShow(String message);

    void onAdClicked();

    void onRewarded();

    void onAdClosed();
}
