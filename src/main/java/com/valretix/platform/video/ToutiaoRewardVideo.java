/*
 * Adapts the Toutiao rewarded-video SDK to the mediation platform interface. preload checks the
 * SDK class, stores the listener and code id, and reports a cache start. Then, on the UI thread,
 * it gets the ad manager, configures the SDK once per process, creates a loader and calls loadAd.
 * The load callbacks keep the loaded ad object and move status from 1 to 2 when the video is
 * cached, or to 4 on error. show plays the kept ad once on the UI thread and then drops it.
 * Playback callbacks set status 3, track the reward flag, and forward reports and listener calls.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdManagerFactory;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
 * 使用Toutiao平台的激励视频广告
 */

public class ToutiaoRewardVideo extends BaseVideoPlatform {
    /**
     * Used as the dsp id in reports and as the platform name given to onVideoStarted.
     */
    public static final String NAME = "Toutiao";
    public static final String VERSION = "1.9.3.2";
    //检测需要包含Toutiao的类名，判断导入包是否成功
    public static final String CLASS_NAME = "com.bytedance.sdk.openadsdk.TTRewardVideoAd";

    private static final String LOG_TAG = "ValretixAds_ToutiaoVideo";
    /**
     * Values used: 0 initial, 1 loading, 2 cached and ready, 3 shown, 4 failed.
     */
    private int status = 0;//加载状态码
    private TTAdManager adManager;
    private TTAdNative adNative;
    /**
     * Set by onRewardVideoAdLoad and cleared once show hands it to the SDK, so each loaded ad
     * object is shown at most once.
     */
    private TTRewardVideoAd rewardVideoAd;
    private Context context;
    private MediationVideoListener listener;
    /**
     * Read by loadAd on the UI thread, so preload sets it before posting the runnable.
     */
    private String codeId = "";
    /**
     * Changed only by a non-empty adspotId in show. Before the first show, load callbacks and the
     * class-check failure carry an empty id.
     */
    private String blockId = "";
    /**
     * Set by onVideoComplete and reset by onAdClose after it is reported, so each close sees only
     * its own playback.
     */
    private boolean rewarded = false;

    public ToutiaoRewardVideo() {
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return status;
    }

    @Override
    public void preload(Activity activity, final String appId, final String codeId, String extra,
                        MediationVideoListener listener) {
        //检测Toutiao的类是否存在，不存在代表SDK接入失败
        try {
            // A missing class throws and is caught below, so preload fails with nothing stored.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                throw new RuntimeException("Toutiao is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Unlike the later steps, this failure reaches the listener, with the block id as it
            // stands.
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "Toutiao is not exist!");
            }
            return;
        }

        this.listener = listener;
        // The activity is not null-checked and is dereferenced here. The SDK calls below get the
        // application context rather than the activity.
        context = activity.getApplicationContext();
        this.codeId = codeId;

        Logger.i(LOG_TAG, "ToutiaoVideo preload: " + appId + " " + codeId);

        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                .setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);

        // Set before the UI-thread work, so a status read right after preload returns 1 even if
        // the request has not been sent yet.
        status = 1;
        // If preload already runs on the UI thread, runOnUiThread executes the runnable at once;
        // otherwise it runs later.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                //step1:初始化sdk
                adManager = TTAdManagerFactory.getInstance(context);

                //全局只配置一次SDK
                if (!ValretixAdsConfig.toutiaoStatus) {
                    // The static flag is set before configuring, so the app id and name from the
                    // first preload are the ones applied. A later preload with another app id does
                    // not reconfigure.
                    ValretixAdsConfig.toutiaoStatus = true;
                    String appName = AppInfoUtil.getAppName(context);
                    adManager.setAppId(appId)
                            .setName(appName)
                            .setTitleBarTheme(1)
                            .setAllowShowNotifiFromSDK(true)
                            .setAllowLandingPageShowWhenScreenLock(true)
                            .setDirectDownloadNetworkType(4);
                }
                //step3:创建AdNative
                adNative = adManager.createAdNative(context);
                // Each preload sends a new request through a new loader; when that request loads,
                // its ad replaces any ad still held in rewardVideoAd.
                loadAd();
            }
        });

    }

    @Override
    public void show(final Activity activity, String unitId, String adspotId) {
        // show depends on preload: without it, status is 0 and listener is null, so this call does
        // nothing.
        Logger.d(LOG_TAG, "ToutiaoVideo show-->" + adspotId);
        if (!TextUtils.isEmpty(adspotId)) {
            blockId = adspotId;
        }
        // Event 14 and playback happen only in state 2; any other state is a failed play.
        if (status == 2) {

            // Reported at once, while the actual show is posted to the UI thread.
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.SDK_SHOW).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);

            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A second show before onAdShow sets 3 still passes the status check and
                    // reports, but finds the field null and plays nothing.
                    if (rewardVideoAd != null) {
                        rewardVideoAd.showRewardVideoAd(activity);
                        // After this, the next play needs a new load to store another ad object.
                        rewardVideoAd = null;
                    }
                }
            });

        } else if (listener != null) {
            listener.onPlayFailed(blockId);
        }
    }


    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Requests one rewarded video for codeId through adNative, which must already exist; preload's
     * runnable calls this right after creating it.
     */
    private void loadAd() {
        //创建TT广告请求参数AdSlot,具体参数含义参考文档
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setSupportDeepLink(true)
                .setAdCount(1)
                .setImageAcceptedSize(1080, 1920)
                .setUserID("user123")//用户id,必传参数
                .build();
        //step5:请求广告
        adNative.loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(LOG_TAG, "onError:" + code + message);
                // 4 marks failure, and a show in this state fails.
                status = 4;
                // The SDK error code and message are joined into the failure text and reported as
                // INTERNAL_ERROR.
                if (listener != null) {
                    listener.onAdLoadFailed(blockId, ValretixAdsError.INTERNAL_ERROR,
                            "code:" + code + "   message:" + message);
                }
            }

            //视频广告加载后，视频资源缓存到本地的回调，在此回调后，播放本地视频，流畅不阻塞。
            @Override
            public void onRewardVideoCached() {
                // Only this callback sets 2; the ad object that show plays comes separately from
                // onRewardVideoAdLoad.
                status = 2;

                /** 上报获取素材成功 */
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.CACHE_READY).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);

                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
            }

            //视频广告素材加载到，如title,视频url等，适用于明确广告类型，需要自己手动调用广告展示的Activity
            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                Logger.d(LOG_TAG, "onRewardVideoAdLoad");
                // A null ad is ignored, leaving any earlier ad and the status as they were.
                if (ad != null) {
                    rewardVideoAd = ad;
                    rewardVideoAd.setShowDownLoadBar(true);
                    // These callbacks belong to this ad object but read the instance's blockId,
                    // listener and rewarded at the moment they fire.
                    rewardVideoAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        @Override
                        public void onAdShow() {
                            Logger.d(LOG_TAG, "onAdShow");
                            // 3 makes show fail until a later load reaches the cached state again.
                            status = 3;
                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.PLAY).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);
                            if (listener != null) {
                                listener.onVideoStarted(blockId, NAME);
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CLICK).setBlockId(blockId)
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);
                            if (listener != null) {
                                listener.onVideoClicked(blockId);
                            }
                        }

                        @Override
                        public void onAdClose() {
                            Logger.d(LOG_TAG, "onAdClose");
                            // REWARD is reported before CLOSE, and only when onVideoComplete ran
                            // during this playback.
                            if (rewarded) {
                                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                        .setEventType(AdReporter.EventType.REWARD).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                                AdReporter.getInstance().reportVideo(reportEvent);
                            }

                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CLOSE).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);
                            if (listener != null) {
                                listener.onVideoFinished(blockId, rewarded);
                            }
                            // Reset after the listener call so the next ad starts unrewarded.
                            rewarded = false;
                        }

                        //视频播放完成回调
                        @Override
                        public void onVideoComplete() {
                            Logger.d(LOG_TAG, "onVideoComplete");
                            // In this class, the reward depends on completion, not on
                            // onRewardVerify.
                            rewarded = true;
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName) {
                            // Only logged; the verify result does not change rewarded.
                            Logger.d(LOG_TAG, "onRewardVerify:" + rewardVerify + "   "
                                    + rewardAmount + "  " + rewardName);
                        }
                    });
                    // The download callbacks only log at verbose level and change no state.
                    rewardVideoAd.setDownloadListener(new TTAppDownloadListener() {
                        @Override
                        public void onIdle() {
                            Logger.v(LOG_TAG, "onIdle");
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.v(LOG_TAG, "onDownloadActive: " + totalBytes + ", " + currBytes + ", " + fileName
                                    + ", " + appName);

                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.v(LOG_TAG, "onDownloadPaused: " + totalBytes + ", " + currBytes + ", " + fileName
                                    + ", " + appName);
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                            Logger.v(LOG_TAG, "onDownloadFailed：" + totalBytes + ", " + currBytes + ", " + fileName +
                                    ", " + appName);
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                            Logger.v(LOG_TAG, "onDownloadFinished: " + totalBytes + ", " + fileName + ", " + appName);
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                            Logger.v(LOG_TAG, "onInstalled: " + fileName + ", " + appName);
                        }
                    });
                }
            }
        });
    }
}
