/*
 * Wraps the TTAdNative interaction-ad SDK. preload records the ids, reports CACHE_START and sets
 * status 1. On the UI thread it configures the shared TTAdManager once per process, creates a
 * TTAdNative for the stored activity and calls loadAd. loadAd requests one ad; when the ad arrives
 * it sets status 2, notifies the listener, keeps the ad and attaches a per-ad listener that
 * reports show, click and dismiss. show plays the kept ad only while status is 2.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTInteractionAd;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * Status is 0 until a preload with a codeId, 1 while loading, 2 once an ad is held, 3 after it is
 * shown and 4 after a load error. Dismissing the ad leaves status at 3.
 */
public class ToutiaoInterstitial extends BaseInterstitialAdapter {
    /**
     * Tag for debugging
     */
    private static final String TAG = "ValretixAds_ToutiaoInterstitial";
    /**
     * Class name
     */
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTInteractionAd";
    /**
     * DSP name
     */
    public static final String NAME = "Toutiao";
    /**
     * DSP version
     */
    public static final String VERSION = "1.9.3.2";
    // Objects
    private Object pendingAd;
    /**
     * Replaced by each successful load; show() plays whatever ad is held here.
     */
    private TTInteractionAd interactionAd;
    /**
     * Fetched from the factory on every preload; only the first preload in the process configures
     * it.
     */
    private TTAdManager adManager;
    private TTAdNative adNative;
    /**
     * Application context, used to get the manager and to look up the app name.
     */
    private Context context;
    /**
     * Overwritten on every preload, even one with an empty codeId, and the TTAdNative is created
     * for this activity.
     */
    private Activity activity;
    // Objects : Status
    private int status = 0;
    // Objects : Listener
    private AdStatusListener listener = null;
    // Others
    private String appId = "";
    /**
     * Sent as the slot's code id in loadAd.
     */
    private String codeId = "";
    private String blockId = "";

    /**
     * listener, activity and context are replaced before codeId is checked. A call that requests
     * nothing therefore still redirects the callbacks of an earlier load to the new callback.
     */
    @Override
    public void preload(final Activity activity, String appId, String codeId, String extraConfig, String ourBlockId, AdStatusListener callback) {
        try {
            Class<?> cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.listener = callback;
        this.activity = activity;
        this.context = activity.getApplicationContext();
        // With an empty codeId nothing is requested, status stays as it was and the callback is
        // not called. An empty appId or ourBlockId keeps the earlier value.
        if (!TextUtils.isEmpty(codeId)) {
            this.codeId = codeId;
            if (!TextUtils.isEmpty(appId)) {
                this.appId = appId;
            }
            if (!TextUtils.isEmpty(ourBlockId)) {
                this.blockId = ourBlockId;
            }
            Logger.i(TAG, "Toutiao preload： " + appId + " " + codeId + " " + ourBlockId);
            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.CACHE_START)
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(blockId);
            AdReporter.getInstance().reportInterstitial(event);
            // Set on the caller's thread before the UI-thread load is posted.
            status = 1;
            // All the operation in UI thread
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // initTTSDKConfig
                    adManager = TTAdManagerFactory.getInstance(context);
                    // Process-wide flag: only the first preload to reach this point sets the app
                    // id and name, using this.appId as stored then. Later preloads with another
                    // appId do not reconfigure the manager.
                    if (!ValretixAdsConfig.toutiaoStatus) {
                        ValretixAdsConfig.toutiaoStatus = true;
                        final String appName = AppInfoUtil.getAppName(context);
                        adManager.setAppId(ToutiaoInterstitial.this.appId).setName(appName).setTitleBarTheme(1)
                                        .setAllowShowNotifiFromSDK(true).setAllowLandingPageShowWhenScreenLock(true)
                                        .setDirectDownloadNetworkType(4);
                    }

                    // crt TTAdNative
                    adNative = adManager.createAdNative(ToutiaoInterstitial.this.activity);

                    loadAd();
                }
            });
        }
    }

    /**
     * Plays only when an ad is held and status is 2, checked on the UI thread; otherwise nothing
     * happens and no callback fires.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(TAG, "Toutiao show: " + ourBlockId);
        // An empty ourBlockId keeps the id from preload or from an earlier show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (interactionAd != null && status == 2) {
                        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                .setEventType(AdReporter.EventType.SDK_SHOW)
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(blockId);
                        AdReporter.getInstance().reportInterstitial(event);
                        interactionAd.showInteractionAd(activity);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * thirdBlockId is ignored; logs and returns the single status field.
     */
    @Override
    public int getStatusCode(String thirdBlockId) {
        Logger.i(TAG, "Toutiao getStatusCode： " + status);
        return status;
    }

    /**
     * Runs on the UI thread from preload. It asks for one ad for the stored codeId, with images
     * sized 600 by 900 and deep links allowed.
     */
    private void loadAd() {
        AdSlot adSlot;
        adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(600, 900)
                .setUserID("user123")
                .build();

        adNative.loadInteractionAd(adSlot, new TTAdNative.InteractionAdListener() {
            @Override
            public void onError(int code, String msg) {
                Logger.d(TAG, "onError:"+code+"   "+msg);
                // The code is folded into the message passed on, with INTERNAL_ERROR as the error
                // value. For example, code 5 with msg "timeout" becomes "code:5
                // message:timeout".
                status = 4;
                if (null != listener) {
                    listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, "code:"+code+"   message:"+msg);
                }
            }

            @Override
            public void onInteractionAdLoad(TTInteractionAd ad) {
                Logger.d(TAG, "onInteractionAdLoad");
                // A null ad is ignored without any callback, leaving status at 1.
                if (ad == null) {
                    return;
                }
                status = 2;
                AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.CACHE_READY)
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(blockId);
                AdReporter.getInstance().reportInterstitial(event);
                if (null != listener) {
                    listener.onCacheReady(blockId);
                }
                interactionAd = ad;
                // A new interaction listener is attached to each loaded ad. Its callbacks read
                // blockId and listener when they fire, so a show naming a new block retags them.
                interactionAd.setAdInteractionListener(new TTInteractionAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked() {
                        Logger.d(TAG, "onAdClicked");
                        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                .setEventType(AdReporter.EventType.CLICK)
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(blockId);
                        AdReporter.getInstance().reportInterstitial(event);
                        if (null != listener) {
                            listener.onAdClick(blockId);
                        }
                    }

                    @Override
                    public void onAdShow() {
                        Logger.d(TAG, "onAdShow");
                        // Status never returns to 2 after a show, so the same ad cannot be shown
                        // again until a new load succeeds.
                        status = 3;
                        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                .setEventType(AdReporter.EventType.PLAY)
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(blockId);
                        AdReporter.getInstance().reportInterstitial(event);
                        if (null != listener) {
                            listener.onAdShow(blockId, NAME);
                        }
                    }

                    @Override
                    public void onAdDismiss() {
                        Logger.d(TAG, "onAdDismiss");
                        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                .setEventType(AdReporter.EventType.CLOSE)
                                .setDspId(NAME)
                                .setDspVersion(VERSION)
                                .setBlockId(blockId);
                        AdReporter.getInstance().reportInterstitial(event);
                        if (null != listener) {
                            listener.onAdClose(blockId);
                        }
                    }
                });
            }
        });
    }
}
