/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls, directly or by reflection. showInteractionAd puts a plain
 * full-screen ad over the activity (on the main looper) and fires onAdShow; a click on the ad
 * fires onAdClicked; its close button fires onAdDismiss.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;

import standin.AdSurface;

public class TTInteractionAd {

    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;

    TTInteractionAd() {
    }

    public interface AdInteractionListener {
        void onAdShow();

        void onAdClicked();

        void onAdDismiss();
    }

    public void setAdInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void showInteractionAd(final Activity activity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                AdSurface.overActivity(activity, "Toutiao interstitial ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdDismiss();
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
