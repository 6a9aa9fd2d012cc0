package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * Interstitial adapter for the AdMob SDK. The third-party block id is the ad unit id; each preload
 * builds a new InterstitialAd on the activity. status becomes 1 on preload, 2 on load, 3 when the
 * ad opens and 4 on a load error.
 */
public class AdMobInterstitialPlatform extends BaseInterstitialAdapter {
    public static final String NAME = "AdMob";
    public static final String VERSION = "15.0.1";
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";
    private static final String TAG = "ValretixAds_AdMobInterstitial";

    private InterstitialAd interstitialAd;
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private String blockId = "";

    @Override
    public void preload(final Activity activity, String appKey, final String adUnitId, String payload, String ourBlockId, AdStatusListener listener) {
        // If the SDK class is missing, preload returns silently and the listener is not called.
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.listener = listener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // A loading or ready ad is kept, so repeated preloads send no second request.
        if (status == 1 || status == 2) {
            Logger.i(TAG, "AdMob interstitial is loading or ready. -> " + status);
            return;
        }
        Logger.i(TAG, "AdMob interstitial preload: " + appKey + " " + adUnitId + " " + ourBlockId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAd = new InterstitialAd(activity);
                interstitialAd.setAdUnitId(adUnitId);
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {
                        Logger.d(TAG, "onAdLoaded");
                        status = 2;
                        reportEvent("04");
                        if (AdMobInterstitialPlatform.this.listener != null) {
                            AdMobInterstitialPlatform.this.listener.onCacheReady(blockId);
                        }
                    }

                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        Logger.d(TAG, "onAdFailedToLoad: " + errorCode);
                        status = 4;
                        if (AdMobInterstitialPlatform.this.listener != null) {
                            AdMobInterstitialPlatform.this.listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, "code:" + errorCode);
                        }
                    }

                    @Override
                    public void onAdOpened() {
                        Logger.d(TAG, "onAdOpened");
                        status = 3;
                        reportEvent("05");
                        if (AdMobInterstitialPlatform.this.listener != null) {
                            AdMobInterstitialPlatform.this.listener.onAdShow(blockId, NAME);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        Logger.d(TAG, "onAdClicked");
                        reportEvent("06");
                        if (AdMobInterstitialPlatform.this.listener != null) {
                            AdMobInterstitialPlatform.this.listener.onAdClick(blockId);
                        }
                    }

                    @Override
                    public void onAdClosed() {
                        Logger.d(TAG, "onAdClosed");
                        reportEvent("07");
                        if (AdMobInterstitialPlatform.this.listener != null) {
                            AdMobInterstitialPlatform.this.listener.onAdClose(blockId);
                        }
                    }
                });
                interstitialAd.loadAd();
            }
        });
    }

    @Override
    public void show(Activity activity, String payload, String ourBlockId) {
        Logger.i(TAG, "AdMob interstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Requires both the SDK's loaded flag and status 2. Otherwise nothing happens: no
                // event is sent and no callback is made.
                if (interstitialAd != null && interstitialAd.isLoaded() && status == 2) {
                    reportEvent("14");
                    interstitialAd.show();
                }
            }
        });
    }

    @Override
    public int getStatusCode(String payload) {
        return status;
    }

    // Event codes: 03 preload, 04 cache ready, 05 shown, 06 click, 07 close, 14 show requested
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);
        AdReporter.getInstance().reportInterstitial(event);
    }
}
