/*
 * Stand-in for the Uniplay SDK's InterstitialAd (com.uniplay.adsdk): not the SDK, only the members the
 * project calls. loadInterstitialAd needs an activity and an id; showInterstitialAd puts a plain
 * full-screen interstitial over the given activity.
 */
package com.uniplay.adsdk;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdSurface;

public class InterstitialAd {

    private final Activity activity;
    private final String id;
    private InterstitialAdListener listener;
    private boolean ready;

    public InterstitialAd(Activity activity, String id) {
        this.activity = activity;
        this.id = id;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadInterstitialAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                // Only the activity and id are checked here, and no ad is fetched, unlike the
                // Uniplay SDK, whose load requests an ad from its server before reporting it
                // ready.
                if (activity == null || TextUtils.isEmpty(id)) {
                    ready = false;
                    listener.onInterstitialAdFailed("activity and id are required");
                    return;
                }
                ready = true;
                listener.onInterstitialAdReady();
            }
        });
    }

    public boolean isInterstitialAdReady() {
        return ready;
    }

    public void showInterstitialAd(final Activity showActivity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!ready || showActivity == null) {
                    listener.onInterstitialAdFailed("no interstitial ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(showActivity, "Uniplay interstitial", new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdClose();
                    }
                });
                listener.onInterstitialAdShow();
            }
        });
    }
}
