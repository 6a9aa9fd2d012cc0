/*
 * Plugs the AdMob rewarded video into SdkVideoPlatform. load builds a fresh RewardedVideoAd for
 * the app and unit id, wires each SDK callback to the matching ad... method of the base class, and
 * starts the load. isReady and play act on that latest ad. The base class runs load and play on
 * the UI thread and decides when play may be called.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoListener;

/**
 * Adapter over the AdMob rewarded video. Each preload loads a new RewardedVideoAd for its ad unit;
 * show plays the loaded one.
 */
public class AdMobVideoPlatform extends SdkVideoPlatform {

    public static final String NAME = "AdMob";
    public static final String VERSION = "15.0.1";
    public static final String CLASS_NAME = "com.google.android.gms.ads.reward.RewardedVideoAd";
    private static final String LOG_TAG = "ValretixAds_AdMobVideo";

    /**
     * Replaced on every preload; only the latest ad is asked by isReady and played.
     */
    private RewardedVideoAd videoAd;

    public AdMobVideoPlatform() {
        super(NAME, VERSION, CLASS_NAME, LOG_TAG, "AdMob", "app id and unit id");
    }

    @Override
    protected void load(Activity activity, String appId, String unitId) {
        videoAd = new RewardedVideoAd(activity, appId, unitId);
        videoAd.setRewardedVideoListener(new RewardedVideoListener() {
            @Override
            public void onAdLoaded() {
                adLoaded();
            }

            @Override
            public void onAdFailedToLoad(String message) {
                adLoadFailed(message);
            }

            @Override
            public void onAdOpened() {
                adStarted();
            }

            @Override
            public void onAdFailedToShow(String message) {
                adPlayFailed(message);
            }

            @Override
            public void onAdClicked() {
                adClicked();
            }

            @Override
            public void onRewarded() {
                // AdMob has its own reward callback, so the reward does not depend on the video
                // reaching its end.
                adRewarded();
            }

            @Override
            public void onAdClosed() {
                adClosed();
            }
        });
        videoAd.loadAd();
    }

    @Override
    protected boolean isReady() {
        // False before the first preload, since there is no ad object then.
        return videoAd != null && videoAd.isLoaded();
    }

    @Override
    protected void play(Activity activity) {
        // Reached only after the base class saw status 2 and isReady true.
        videoAd.show();
    }
}
