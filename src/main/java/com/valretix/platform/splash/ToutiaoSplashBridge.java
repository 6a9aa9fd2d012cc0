/*
 * Runs the same splash flow as ToutiaoSplash but through ToutiaoPlugin, which takes an
 * AdSlotBuilder and hands ads back as plain Objects, so this class imports no SDK types itself.
 * preload does nothing beyond storing the listener when codeId is empty. Otherwise it initializes
 * the plugin on the UI thread if needed and requests a splash ad, whose callbacks set status and
 * notify the SplashAdListener. show passes the stored ad and container to showSplashAd only at
 * status 2 and forwards interaction events to AdReporter and the listener. There is no fallback
 * timer here, so dismissal comes only from onAdSkip or onAdTimeOver.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.toutiao.AdEventListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

public class ToutiaoSplashBridge extends BaseSplash {
    private static final String TAG = "ValretixAds_" + ToutiaoSplash.class.getSimpleName();

    public static final String NAME = "Toutiao";
    public static final String VERSION = "1.9.3.2";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";

    private SplashAdListener listener;
    /**
     * Opaque ad received in onSplashAdLoad and passed unchanged to ToutiaoPlugin.showSplashAd.
     */
    private Object splashAd;

    //0:init 1:init over 2:load over 3:play over 4:error
    private int status;

    public ToutiaoSplashBridge() {
        status = 0;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String appSecret,
                        final String codeId, final String blockId, final SplashAdListener listener) {
        // The listener is stored even when codeId is empty, but the early return leaves status 0
        // and fires no callback, so the caller hears neither ready nor failure.
        this.listener = listener;
        if (TextUtils.isEmpty(codeId)) {
            return;
        }
        status = 1;
        Logger.i(TAG, "ToutiaoSplashReflect preload");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Initialization depends on the plugin's own isInit flag, not ValretixAdsConfig,
                // so it runs only while the plugin reports it has not been set up.
                if (!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(activity.getApplication(), appKey,
                            AppInfoUtil.getAppName(activity));
                }
                loadAd(activity, codeId, blockId);
            }
        });
    }

    private void loadAd(Context activity, String codeId, final String blockId) {
        // Builds the same 1080x1920 request with deep links as ToutiaoSplash, expressed through
        // the plugin's builder.
        AdSlotBuilder adSlot = new AdSlotBuilder().setCodeId(codeId).setImageAcceptedSize(1080, 1920)
                .setSupportDeepLink(true).setUserID("");
        ToutiaoPlugin.getInstance().loadAd(activity, ToutiaoPlugin.AD_TYPE_SPLASH, adSlot, new AdLoadListener.SplashLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(TAG, "error : " + code + " " + message);
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, message);
                }
                // Status 4 is set after the listener call, so a listener reading getStatusCode
                // inside onAdsFailure still sees 1.
                status = 4;
            }

            @Override
            public void onTimeout() {
                Logger.d(TAG, "error : on time out");
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "time out");
                }
                // Same ordering as onError: the listener is notified first, then status becomes 4.
                status = 4;
            }

            @Override
            public void onSplashAdLoad(Object ad) {
                Logger.d(TAG, "cache ready");
                AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("04")
                        .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportSplash(ev);
                // The ad is kept as given; status 2 is the only state in which show forwards it to
                // the plugin.
                status = 2;
                splashAd = ad;
                if (listener != null) {
                    listener.onAdsReady(blockId);
                }
            }
        });
    }

    @Override
    public void show(ViewGroup container, String codeId, final String blockId) {
        Logger.i(TAG, "ToutiaoSplashReflect show: " + blockId);
        // At any other status show does nothing and fires no callback.
        if (status == 2) {
            ToutiaoPlugin.getInstance().showSplashAd(splashAd, container, new AdEventListener.SplashAdListener2() {
                @Override
                public void onAdClicked(View view, int type) {
                    Logger.d(TAG, "onAdClicked");
                    AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("06")
                            .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportSplash(ev);
                    if (listener != null) {
                        listener.onAdsClick(blockId);
                    }
                }

                @Override
                public void onAdShow(View view, int type) {
                    Logger.d(TAG, "onAdShow");
                    AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("05")
                            .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportSplash(ev);
                    if (listener != null) {
                        listener.onAdsPresent(blockId);
                    }
                }

                @Override
                public void onAdSkip() {
                    Logger.d(TAG, "onAdSkip");
                    AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("07")
                            .setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportSplash(ev);
                    // Status 3 blocks later show calls; skipping is reported to the listener as
                    // SKIPPED.
                    status = 3;
                    if (listener != null) {
                        listener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                    }
                }

                @Override
                public void onAdTimeOver() {
                    Logger.d(TAG, "onAdTimeOver");
                    AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("07")
                            .setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportSplash(ev);
                    // A natural end is reported as COMPLETED; this is the only COMPLETED path
                    // because no fallback timer exists here.
                    status = 3;
                    if (listener != null) {
                        listener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                    }
                }
            });
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        // blockId is ignored: one status per instance.
        return status;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }
}
