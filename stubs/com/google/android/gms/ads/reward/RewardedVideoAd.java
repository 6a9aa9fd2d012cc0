/*
 * Stand-in for the AdMob SDK's rewarded video (com.google.android.gms.ads.reward): not the SDK,
 * only the members the project calls. loadAd needs the activity, app id and ad unit id given to the
 * constructor and answers on the main looper; show plays a plain full-screen video over that
 * activity. A click on it is the ad click; its close button ends the play as watched
 * (onRewarded, then onAdClosed).
 */
package com.google.android.gms.ads.reward;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdSurface;

public class RewardedVideoAd {

    private final Activity activity;
    private final String appId;
    private final String adUnitId;
    private RewardedVideoListener listener;
    private boolean loaded;

    public RewardedVideoAd(Activity activity, String appId, String adUnitId) {
        this.activity = activity;
        this.appId = appId;
        this.adUnitId = adUnitId;
    }

    public void setRewardedVideoListener(RewardedVideoListener listener) {
        this.listener = listener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(adUnitId)) {
                    loaded = false;
                    listener.onAdFailedToLoad("activity, app id and ad unit id are required");
                    return;
                }
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public void show() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final RewardedVideoListener l = listener;
                if (l == null) {
                    return;
                }
                if (!loaded) {
                    l.onAdFailedToShow("no ad loaded");
                    return;
                }
                loaded = false;
                AdSurface.overActivity(activity, "AdMob rewarded video", new Runnable() {
                    @Override
                    public void run() {
                        l.onAdClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Closing always rewards here, even straight after opening; AdMob calls
                        // onRewarded only once the user has earned the reward.
                        l.onRewarded();
                        l.onAdClosed();
                    }
                });
                l.onAdOpened();
            }
        });
    }
}
