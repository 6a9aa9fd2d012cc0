package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
 * Adapter over the AdMob rewarded video. Each preload loads a new RewardedVideoAd for its ad unit;
 * show plays the loaded one.
 */
public class AdMobVideoPlatform extends BaseVideoPlatform {

    public static final String NAME = "AdMob";
    public static final String VERSION = "15.0.1";
    public static final String CLASS_NAME = "com.google.android.gms.ads.reward.RewardedVideoAd";
    private static final String LOG_TAG = "ValretixAds_AdMobVideo";

    private RewardedVideoAd videoAd;
    private MediationVideoListener listener;
    private final AdMobListener adListener = new AdMobListener();
    // 0 idle, 1 loading, 2 ready, 3 played, 4 failed
    private int status = 0;
    private String blockId = "";
    private boolean rewarded = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(LOG_TAG, "AdMob getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appId, final String unitId, String extra,
                        MediationVideoListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "AdMob SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "AdMob SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, "activity, app id and unit id are required");
            }
            return;
        }
        Logger.i(LOG_TAG, "AdMob preload: " + appId + " " + unitId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoAd = new RewardedVideoAd(activity, appId, unitId);
                videoAd.setRewardedVideoListener(adListener);
                videoAd.loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity, String unitId, String ourBlockId) {
        Logger.i(LOG_TAG, "AdMob show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoAd != null && status == 2 && videoAd.isLoaded()) {
                    reportEvent("14");
                    videoAd.show();
                } else if (listener != null) {
                    listener.onPlayFailed(blockId);
                }
            }
        });
    }

    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class AdMobListener implements RewardedVideoListener {

        @Override
        public void onAdLoaded() {
            Logger.d(LOG_TAG, "onAdLoaded");
            status = 2;
            reportEvent("04");
            if (listener != null) {
                listener.onAdLoaded(blockId);
            }
        }

        @Override
        public void onAdFailedToLoad(String message) {
            Logger.w(LOG_TAG, "onAdFailedToLoad: " + message);
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, message);
            }
        }

        @Override
        public void onAdOpened() {
            Logger.d(LOG_TAG, "onAdOpened");
            status = 3;
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onAdFailedToShow(String message) {
            Logger.w(LOG_TAG, "onAdFailedToShow: " + message);
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }

        @Override
        public void onAdClicked() {
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onRewarded() {
            rewarded = true;
            reportEvent("08");
        }

        @Override
        public void onAdClosed() {
            Logger.d(LOG_TAG, "onAdClosed, rewarded " + rewarded);
            // A close before the reward is a skip.
            if (!rewarded) {
                reportEvent("16");
            }
            reportEvent("07");
            if (listener != null) {
                listener.onVideoFinished(blockId, rewarded);
            }
            rewarded = false;
        }
    }
}
