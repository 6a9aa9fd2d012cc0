package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.adbid.AdInstlBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * Interstitial adapter for the Adview SDK. As in AdviewSplash, only the app id reaches the SDK;
 * the third-party block id is only logged. Each preload builds a new AdInstlBIDView. status
 * becomes 1 on preload, 2 on load, 3 on display and 4 on a load error.
 */
public class AdviewInterstitialPlatform extends BaseInterstitialAdapter {
    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.kuaiyou.adbid.AdInstlBIDView";
    private static final String TAG = "ValretixAds_AdviewInterstitial";

    private AdInstlBIDView instlView;
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private String blockId = "";

    @Override
    public void preload(final Activity activity, final String appId, String posId, String payload, String ourBlockId, AdStatusListener listener) {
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
            Logger.i(TAG, "Adview interstitial is loading or ready. -> " + status);
            return;
        }
        Logger.i(TAG, "Adview interstitial preload: " + appId + " " + posId + " " + ourBlockId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                instlView = new AdInstlBIDView(activity, appId);
                instlView.setOnAdInstlListener(new OnAdViewListener() {
                    @Override
                    public void onAdRecieved(View view) {
                        Logger.d(TAG, "onAdRecieved");
                        status = 2;
                        reportEvent("04");
                        if (AdviewInterstitialPlatform.this.listener != null) {
                            AdviewInterstitialPlatform.this.listener.onCacheReady(blockId);
                        }
                    }

                    @Override
                    public void onAdRecieveFailed(View view, String message) {
                        Logger.d(TAG, "onAdRecieveFailed: " + message);
                        status = 4;
                        if (AdviewInterstitialPlatform.this.listener != null) {
                            AdviewInterstitialPlatform.this.listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, message);
                        }
                    }

                    @Override
                    public void onAdDisplayed(View view) {
                        Logger.d(TAG, "onAdDisplayed");
                        status = 3;
                        reportEvent("05");
                        if (AdviewInterstitialPlatform.this.listener != null) {
                            AdviewInterstitialPlatform.this.listener.onAdShow(blockId, NAME);
                        }
                    }

                    @Override
                    public void onAdClicked(View view) {
                        Logger.d(TAG, "onAdClicked");
                        reportEvent("06");
                        if (AdviewInterstitialPlatform.this.listener != null) {
                            AdviewInterstitialPlatform.this.listener.onAdClick(blockId);
                        }
                    }

                    @Override
                    public void onAdClosedAd(View view) {
                        Logger.d(TAG, "onAdClosedAd");
                        reportEvent("07");
                        if (AdviewInterstitialPlatform.this.listener != null) {
                            AdviewInterstitialPlatform.this.listener.onAdClose(blockId);
                        }
                    }

                    // The splash-only callbacks below are logged and otherwise ignored.
                    @Override
                    public void onAdSpreadPrepareClosed() {
                        Logger.d(TAG, "onAdSpreadPrepareClosed");
                    }

                    @Override
                    public void onAdClosedByUser() {
                        Logger.d(TAG, "onAdClosedByUser");
                    }

                    @Override
                    public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime) {
                        Logger.d(TAG, "onAdNotifyCustomCallback");
                    }
                });
                instlView.loadAd();
            }
        });
    }

    @Override
    public void show(final Activity activity, String payload, String ourBlockId) {
        Logger.i(TAG, "Adview interstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loaded ad nothing happens: no event is sent and no callback is made.
                if (instlView != null && status == 2) {
                    reportEvent("14");
                    instlView.showAd(activity);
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
