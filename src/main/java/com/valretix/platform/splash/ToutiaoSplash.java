/*
 * Wraps the openadsdk splash ad as a BaseSplash. preload reports an event, then on the UI thread
 * sets up the shared TTAdManager once per process and requests one splash ad; the load callbacks
 * move the status field and notify the SplashAdListener. show acts only after a successful load
 * (status 2): it attaches the ad view to the caller's container and forwards click, show, skip and
 * time-over events to AdReporter and the listener. A main-Looper Handler arms a fallback dismissal
 * when the ad appears, and skip, time-over and onDestroy clear it. The expected order is preload,
 * wait for onAdsReady, then show.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.MainThread;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;

public class ToutiaoSplash extends BaseSplash {
    private static final String TAG = "ValretixAds_" + ToutiaoSplash.class.getSimpleName();

    public static final String NAME = "Toutiao";
    public static final String VERSION = "1.9.3.2";
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTAdManager";

    /**
     * Load timeout in milliseconds given to loadSplashAd; when the SDK gives up it calls
     * onTimeout, which sets status 4 and reports failure.
     */
    private static final int TIMEOUT_MS = 3000;

    /**
     * Bound to the main Looper so the fallback dismissal runs on the UI thread;
     * removeCallbacksAndMessages(null) drops every pending task on it.
     */
    private Handler handler;
    /**
     * Delay after onAdShow before the fallback fires: with 5000, the listener gets onAdsDismissed
     * COMPLETED 5 s after presentation unless onAdSkip or onAdTimeOver clears the handler first.
     */
    private int autoDismissDelay;

    private TTAdManager ttAdManager;
    private TTAdNative ttAdNative;
    private SplashAdListener listener;
    private TTSplashAd splashAd;
    private Activity activity;

    //0:init 1:init over 2:load over 3:play over 4:error
    private int status;

    public ToutiaoSplash() {
        status = 0;
        handler = new Handler(Looper.getMainLooper());
        autoDismissDelay = 5000;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String appSecret,
                        final String codeId, final String blockId, final SplashAdListener listener) {
        // Fields are set synchronously before the UI-thread post, so the Runnable and every later
        // callback can read them; status is 1 while the SDK setup is still pending.
        this.activity = activity;
        status = 1;
        this.listener = listener;
        AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportSplash(ev);

        // SDK setup and the load request run on the UI thread, matching the @MainThread callbacks
        // below.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ttAdManager = TTAdManagerFactory.getInstance(ToutiaoSplash.this.activity.getApplicationContext());
                // ValretixAdsConfig.toutiaoStatus is a process-wide flag. Only the first instance
                // configures app id, name and download options on the shared manager; later
                // instances reuse that setup and only create their own TTAdNative.
                if (!ValretixAdsConfig.toutiaoStatus) {
                    ValretixAdsConfig.toutiaoStatus = true;
                    String name = AppInfoUtil.getAppName(ToutiaoSplash.this.activity.getApplicationContext());
                    Logger.d(TAG, "name : " + name + " appkey : " + appKey);
                    ttAdManager.setAppId(appKey)
                            .setName(name)
                            .setTitleBarTheme(1)
                            .setAllowShowNotifiFromSDK(true)
                            .setAllowLandingPageShowWhenScreenLock(true)
                            .setDirectDownloadNetworkType(4);
                }
                // ttAdNative must exist before loadSplashAd, which calls it directly.
                ttAdNative = ttAdManager.createAdNative(ToutiaoSplash.this.activity);
                loadSplashAd(codeId, blockId);
            }
        });
    }

    private void loadSplashAd(String codeId, final String blockId) {
        // Asks for a 1080x1920 image with deep links enabled for the given code id.
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setImageAcceptedSize(1080, 1920)
                .build();
        ttAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {
            @MainThread
            @Override
            public void onError(int code, String message) {
                // Status is set before the listener is notified, so a listener calling
                // getStatusCode inside onAdsFailure already sees 4.
                status = 4;
                Logger.d(TAG, "error : " + code + " " + message);
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, message);
                }
            }

            @MainThread
            @Override
            public void onTimeout() {
                status = 4;
                Logger.w(TAG, "error : timeout");
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "time out");
                }
            }

            @MainThread
            @Override
            public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                // Event 04 is reported on every load callback, before the null check, so a null ad
                // is counted too.
                AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportSplash(ev);

                // A null ad is handled like a load error, so splashAd is non-null whenever status
                // is 2.
                if (ttSplashAd == null) {
                    status = 4;
                    Logger.w(TAG, "error : onSplashAdLoad() : ttSplashAd is null");
                    if (listener != null) {
                        listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "ttSplashAd is null");
                    }
                    return;
                }

                Logger.d(TAG, "onSplashAdLoad()");
                // splashAd is assigned before onAdsReady, so a listener that calls show
                // synchronously finds both status 2 and the ad.
                status = 2;
                splashAd = ttSplashAd;

                if (listener != null) {
                    listener.onAdsReady(blockId);
                }
            }
        }, TIMEOUT_MS);
    }

    @Override
    public void show(ViewGroup container, String codeId, final String blockId) {
        Logger.i(TAG, "ToutiaoSplashReflect show: " + blockId);
        // For any other status (not loaded, failed, already played) show returns silently with no
        // callback.
        if (status == 2) {
            AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("14")
                    .setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportSplash(ev);
            // The SDK-supplied view goes into the caller's container before the interaction
            // listener is attached.
            container.addView(splashAd.getSplashView());
            splashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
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
                    // Fallback dismissal in case the SDK never reports the end of the ad
                    handler.postDelayed(new Runnable() {
                        @MainThread
                        @Override
                        public void run() {
                            Logger.w(TAG, "onAdTimeOver by handler");
                            if (listener != null) {
                                listener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                            }
                        }
                    }, autoDismissDelay);
                    // Presentation is reported after the fallback timer is armed; the timer starts
                    // counting from this callback.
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
                    AdReporter.ReportEvent ev = new AdReporter.ReportEvent().setEventType("16")
                            .setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportSplash(ev);
                    // Clearing the handler stops the fallback from sending a second
                    // onAdsDismissed. The null token removes every pending message on this
                    // handler, not only the fallback.
                    handler.removeCallbacksAndMessages(null);
                    // Status 3 makes later show calls no-ops.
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
                    // Same cancellation as onAdSkip, so a natural end reaches the listener once as
                    // COMPLETED.
                    handler.removeCallbacksAndMessages(null);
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
        // blockId is ignored: each instance tracks a single ad.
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
        // Removes a pending fallback so it cannot reach the listener after teardown.
        handler.removeCallbacksAndMessages(null);
    }
}
