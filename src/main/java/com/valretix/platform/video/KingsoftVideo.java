/*
 * Adapts a Kingsoft rewarded-video SDK to the mediation layer. preload checks that the SDK class
 * can be loaded, initialises the SDK on the UI thread, and then either reports a cached ad or
 * starts a load. show hands the slot id stored by preload to the SDK. Results come back through
 * two listeners: the load listener built in loadRewardAd, and the KingsoftAdListener registered
 * after a successful init. Both update statusCode, send AdReporter events and call the
 * MediationVideoListener. preload must run before show and the lifecycle methods, because they
 * rely on the activity and slot id it stores.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.ksc.ad.sdk.IKsyunAdInitResultListener;
import com.ksc.ad.sdk.IKsyunAdListener;
import com.ksc.ad.sdk.IKsyunAdLoadListener;
import com.ksc.ad.sdk.KsyunAdSdk;
import com.ksc.ad.sdk.KsyunAdSdkConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.lifecycle.LifecyclePlatform;

import java.util.Map;

public class KingsoftVideo extends BaseVideoPlatform implements LifecyclePlatform {


    public static final String CLASS_NAME = "com.ksc.ad.sdk.KsyunAdSdk";
    public static final String NAME = "Kingsoft";
    public static final String VERSION = "4.0.3";

    private static final String LOG_TAG = "ValretixAds_KingsoftVideo";

    /**
     * Starts at 0 and becomes 1 once preload has an app key. It becomes 2 when an ad is cached or
     * loaded, and 3 when playback starts. It becomes 4 on a missing app key or on any init, load
     * or show failure. Nothing here sets it back to 0.
     */
    private int statusCode = 0;

    private MediationVideoListener listener;

    private String appKey = "";
    private Activity activity;
    private String adSlotId;
    /**
     * Stays empty until show receives a non-empty block id, so the load callbacks of the first
     * preload pass "" to the listener.
     */
    private String blockId = "";
    /**
     * Set by onADComplete and read and cleared by onADClose, so only a playback that completed is
     * reported as rewarded.
     */
    private boolean rewardGranted = false;
    /**
     * Only the init success callback sets this to true, and a failed init sets it back to false.
     * Every preload therefore retries init until one init succeeds.
     */
    private boolean initialized  =false;
    private KingsoftAdListener adListener;

    @Override
    public void onResume() {
        // Uses the activity stored by the latest preload; before any preload this field is null.
        KsyunAdSdk.getInstance().onResume(activity);
    }

    @Override
    public void onPause() {
        KsyunAdSdk.getInstance().onPause(activity);
    }

    @Override
    public void onDestroy() {
        KsyunAdSdk.getInstance().onDestroy(activity);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return statusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String slotId, String extra, MediationVideoListener listener) {
        // 1.判断是否有接入sdk
        try {
            // If the class cannot be loaded, the exception is caught and preload returns without
            // calling the listener and without changing statusCode.
            Class<?> cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        //2.初始化设置广告加载监听方法
        Logger.i(LOG_TAG, "Kingsoft preload: " + appId + " " + slotId + " " + extra);
        this.listener = listener;
        this.activity = activity;
        this.adSlotId = slotId;
        // A missing app key fails at once with status 4, and the SDK is never called in that case.
        if (TextUtils.isEmpty(appId)) {
            statusCode = 4;
            if (null != listener) {
                listener.onAdLoadFailed("", ValretixAdsError.THIRD_PARTY_APP_INFO_ERROR, "Third-party app key is null.");
            }
        } else {
            this.appKey = appId;
            statusCode = 1;
            //3.调用sdkapi 初始化
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!initialized) {
                        KsyunAdSdkConfig ksyunAdSdkConfig = new KsyunAdSdkConfig();
                        ksyunAdSdkConfig.setSdkEnvironment(2);
                        ksyunAdSdkConfig.setEnabeSdkRequestPermission(false);
                        ksyunAdSdkConfig.setShowCloseBtnOfRewardVideo(false);
                        KsyunAdSdk.getInstance().init(KingsoftVideo.this.activity, appKey, ksyunAdSdkConfig, new IKsyunAdInitResultListener() {
                            /**
                             * 初始化成功.
                             *
                             * @param extras 附加数据
                             */
                            @Override
                            public void onSuccess(Map<String, String> extras) {
                                Logger.d(LOG_TAG, "onSuccess:" + extras);
                                initialized = true;
                                //4.初始化设置广告加载监听方法
                                adListener = new KingsoftAdListener();
                                KsyunAdSdk.getInstance().setAdListener(adListener);

                                // After init succeeds, the load is started from this callback and
                                // not from the hasAd check below.
                                loadRewardAd();
                            }

                            /**
                             * 初始化失败.
                             *
                             * @param errorCode    错误码
                             * @param errorMessage 错误信息
                             */
                            @Override
                            public void onFailure(int errorCode, String errorMessage) {
                                Logger.d(LOG_TAG, "onFailure:" + errorCode + "   " + errorMessage);
                                initialized = false;
                                statusCode = 4;
                                if (null != listener) {
                                    listener.onAdLoadFailed("", ValretixAdsError.THIRD_PARTY_ERROR, "SDK init failed.");
                                }
                            }
                        });
                    }

                    // This check runs right after init was requested. On a first preload it sees
                    // true only if the success callback has already run; otherwise the load is
                    // started from that callback. On later preloads it reuses an ad that the SDK
                    // reports as cached for adSlotId.
                    if (initialized) {
                        //5.判断是否有广告
                        if (KsyunAdSdk.getInstance().hasAd(adSlotId)) {
                            // The cached-ad path reports CACHE_READY and onAdLoaded without a
                            // preceding CACHE_START, unlike loadRewardAd.
                            statusCode = 2;
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY)
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(event);

                            if (KingsoftVideo.this.listener != null) {
                                KingsoftVideo.this.listener.onAdLoaded(KingsoftVideo.this.blockId);
                            }
                        } else {
                            loadRewardAd();
                        }
                    }
                }
            });
        }
    }

    //6.加载广告代码位
    private void loadRewardAd() {
        // Reports CACHE_START, then asks the SDK to load. The listener passed here only handles
        // load results; playback events go to KingsoftAdListener.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME)
                .setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
        KsyunAdSdk.getInstance().loadAd(new IKsyunAdLoadListener() {

            @Override
            public void onAdInfoSuccess() {
                // Only logs; the load is signalled to the listener by onAdLoaded below.
                Logger.d(LOG_TAG, "onAdInfoSuccess");
            }

            @Override
            public void onAdInfoFailed(int errorCode, String errorMessage) {
                Logger.d(LOG_TAG, "onAdInfoFailed:" + errorCode + "   " + errorMessage);
                statusCode = 4;
                if (null != listener) {
                    // The SDK's code and message are folded into the message text, while the
                    // mediation error is always INTERNAL_ERROR.
                    listener.onAdLoadFailed("", ValretixAdsError.INTERNAL_ERROR, "errorCode:" + errorCode + "   " + "errorMessage:" + errorMessage);
                }
            }

            @Override
            public void onAdLoaded(String extras) {
                Logger.d(LOG_TAG, "onAdLoaded");
                statusCode = 2;

                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY)
                        .setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(event);
                if (KingsoftVideo.this.listener != null) {
                    // The extras from the SDK are ignored. The listener receives the blockId
                    // field, which is "" until show sets it.
                    KingsoftVideo.this.listener.onAdLoaded(blockId);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String zoneId, String blockId) {
        Logger.d(LOG_TAG, "Kingsoft show-->" + blockId);
        // An empty blockId keeps the previous value, so this show's events carry the last
        // non-empty id.
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        // SDK_SHOW is reported before the SDK call and without checking statusCode, so it is sent
        // even when no ad is cached.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW)
                .setBlockId(this.blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Uses the activity passed to show, not the one stored by preload, together with
                // the slot id stored by preload.
                KsyunAdSdk.getInstance().showAd(activity, adSlotId);
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Receives the SDK's playback callbacks once the init success handler registers it. Each
     * callback reads the outer blockId and listener at the moment it fires.
     */
    private class KingsoftAdListener implements IKsyunAdListener {

        @Override
        public void onShowSuccess(String tag) {
            Logger.d(LOG_TAG, "onShowSuccess");
            KingsoftVideo.this.statusCode = 3;

            // PLAY is reported before the listener's onVideoStarted.
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.PLAY)
                    .setBlockId(KingsoftVideo.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);
            if (KingsoftVideo.this.listener != null) {
                KingsoftVideo.this.listener.onVideoStarted(KingsoftVideo.this.blockId, NAME);
            }
        }

        @Override
        public void onShowFailed(String tag, int errorCode, String errorMessage) {
            Logger.d(LOG_TAG, "onShowFailed" + " errorCode:" + errorCode + "   " + "errorMessage:" + errorMessage);
            // A show failure sends no AdReporter event; it only sets status 4 and calls
            // onPlayFailed.
            KingsoftVideo.this.statusCode = 4;
            if (KingsoftVideo.this.listener != null) {
                KingsoftVideo.this.listener.onPlayFailed(KingsoftVideo.this.blockId);
            }
        }

        @Override
        public void onADComplete(String tag) {
            Logger.d(LOG_TAG, "onADComplete");
            // Only marks completion; the reward is reported when the ad closes.
            rewardGranted = true;
        }

        @Override
        public void onADClick(String tag) {
            Logger.d(LOG_TAG, "onADClick");

            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK)
                    .setBlockId(KingsoftVideo.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);
            if (KingsoftVideo.this.listener != null) {
                // blockId here resolves to the outer field, the same value the PLAY and CLICK
                // events carry.
                KingsoftVideo.this.listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onADClose(String tag) {
            Logger.d(LOG_TAG, "onADClose");
            // The close order is REWARD (only after a completion), then CLOSE, then
            // onVideoFinished with the same flag. For example, complete then close gives REWARD,
            // CLOSE, onVideoFinished(id, true); closing without completing gives CLOSE,
            // onVideoFinished(id, false).
            if(rewardGranted) {
                AdReporter.ReportEvent rewardEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD)
                        .setBlockId(KingsoftVideo.this.blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(rewardEvent);
            }
            //点击关闭按钮
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLOSE)
                    .setBlockId(KingsoftVideo.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);
            if (KingsoftVideo.this.listener != null) {
                KingsoftVideo.this.listener.onVideoFinished(KingsoftVideo.this.blockId, rewardGranted);
            }
            // Cleared after notifying, so the next playback starts unrewarded.
            rewardGranted = false;
        }
    }

}
