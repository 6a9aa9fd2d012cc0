/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls, directly or by reflection. There is no video: showRewardVideoAd
 * puts a plain full-screen ad over the activity (on the main looper) and fires onAdShow; a click
 * on the ad fires onAdVideoBarClick; the close button ends the "video" as watched: onVideoComplete,
 * onRewardVerify(true, the slot's reward amount and name), then onAdClose. Nothing pays.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.AdSurface;

public class TTRewardVideoAd {

    private final AdSlot slot;
    private boolean showDownLoadBar;
    private RewardAdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTRewardVideoAd(AdSlot slot) {
        this.slot = slot;
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);
    }

    /**
     * The flag is stored but never read, so it changes nothing here; in the Toutiao SDK it decides
     * whether the download bar shows during the video.
     */
    public void setShowDownLoadBar(boolean show) {
        this.showDownLoadBar = show;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void showRewardVideoAd(final Activity activity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                AdSurface.overActivity(activity, "Toutiao reward video ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdVideoBarClick();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onVideoComplete();
                            listener.onRewardVerify(true, slot.rewardAmount, slot.rewardName);
                            listener.onAdClose();
                        }
                    }
                });
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
    }
}
