package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * Interstitial adapter for the GDT SDK. Each preload builds a new InterstitialAD with the app id
 * and position id. status becomes 1 on preload, 2 on load, 3 on exposure and 4 on a load error.
 */
public class GdtInterstitialPlatform extends BaseInterstitialAdapter {
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.interstitial.InterstitialAD";
    private static final String TAG = "ValretixAds_GdtInterstitial";

    private InterstitialAD interstitialAD;
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private String blockId = "";

    @Override
    public void preload(final Activity activity, final String appId, final String posId, String payload, String ourBlockId, AdStatusListener listener) {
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
            Logger.i(TAG, "GDT interstitial is loading or ready. -> " + status);
            return;
        }
        Logger.i(TAG, "GDT interstitial preload: " + appId + " " + posId + " " + ourBlockId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                interstitialAD = new InterstitialAD(activity, appId, posId);
                interstitialAD.setADListener(new InterstitialADListener() {
                    @Override
                    public void onADReceive() {
                        Logger.d(TAG, "onADReceive");
                        status = 2;
                        reportEvent("04");
                        if (GdtInterstitialPlatform.this.listener != null) {
                            GdtInterstitialPlatform.this.listener.onCacheReady(blockId);
                        }
                    }

                    @Override
                    public void onNoAD(AdError error) {
                        Logger.d(TAG, "onNoAD: " + error.getErrorCode() + " " + error.getErrorMsg());
                        status = 4;
                        if (GdtInterstitialPlatform.this.listener != null) {
                            GdtInterstitialPlatform.this.listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR,
                                    "code:" + error.getErrorCode() + "   message:" + error.getErrorMsg());
                        }
                    }

                    @Override
                    public void onADExposure() {
                        Logger.d(TAG, "onADExposure");
                        status = 3;
                        reportEvent("05");
                        if (GdtInterstitialPlatform.this.listener != null) {
                            GdtInterstitialPlatform.this.listener.onAdShow(blockId, NAME);
                        }
                    }

                    @Override
                    public void onADClicked() {
                        Logger.d(TAG, "onADClicked");
                        reportEvent("06");
                        if (GdtInterstitialPlatform.this.listener != null) {
                            GdtInterstitialPlatform.this.listener.onAdClick(blockId);
                        }
                    }

                    @Override
                    public void onADClosed() {
                        Logger.d(TAG, "onADClosed");
                        reportEvent("07");
                        if (GdtInterstitialPlatform.this.listener != null) {
                            GdtInterstitialPlatform.this.listener.onAdClose(blockId);
                        }
                    }
                });
                interstitialAD.loadAD();
            }
        });
    }

    @Override
    public void show(final Activity activity, String payload, String ourBlockId) {
        Logger.i(TAG, "GDT interstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loaded ad nothing happens: no event is sent and no callback is made.
                if (interstitialAD != null && status == 2) {
                    reportEvent("14");
                    interstitialAD.show(activity);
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
