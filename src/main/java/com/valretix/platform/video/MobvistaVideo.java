/*
 * Adapts the Mintegral rewarded-video SDK to the mediation layer. preload merges new credentials
 * with earlier ones and initialises the SDK once across all instances through the shared
 * ValretixAdsConfig.mobvistaStatus flag. It then creates a reward video handler on first use and
 * either loads a video or reports the cached one. The handler's listener drives statusCode,
 * AdReporter events and the MediationVideoListener. show plays only when statusCode is 2 and the
 * handler reports ready, and getStatusCode reconciles the stored code with the handler's
 * readiness.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGRewardVideoHandler;
import com.mintegral.msdk.out.RewardVideoListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

public class MobvistaVideo extends BaseVideoPlatform {

    public static final String CLASS_NAME = "com.mintegral.msdk.MIntegralSDK";
    public static final String NAME = "Mobvista";
    public static final String VERSION = "9.0.1";

    private static final String LOG_TAG = "ValretixAds_" + MobvistaVideo.class.getSimpleName();

    private int statusCode = 0;

    private MediationVideoListener listener;

    private String unitId = "";
    private String appKey;
    private String appSecret;
    private String blockId = "";

    /**
     * Created on the UI thread by the first preload that reaches it and reused afterwards. It
     * therefore keeps the unitId of that call, and later zone ids only change the unitId field.
     */
    private MTGRewardVideoHandler rewardVideoHandler;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        // Handler readiness overrides the stored code. A ready handler yields 2 whatever was
        // stored, and a stored 2 whose handler is no longer ready reads back as 4. Any other
        // stored value is returned unchanged.
        if (rewardVideoHandler != null && rewardVideoHandler.isReady()) {
            statusCode = 2;
        } else if (statusCode == 2) {
            statusCode = 4;
        }
        return statusCode;
    }

    @Override
    public void preload(final Activity activity, String appId, String zoneId, String extra, final MediationVideoListener listener) {
        Logger.i(LOG_TAG, "Mobvista preload, appkey : " + appId + " blockId : " + zoneId);

        try {
            // When the SDK class is missing, the failure goes to the listener argument before it
            // is stored in the field. The failure carries INVALID_ARGUMENT and the previous
            // blockId.
            Class<?> cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                if (null != listener) {
                    listener.onAdLoadFailed(this.blockId, ValretixAdsError.INVALID_ARGUMENT, "Class not fount");
                }
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (null != listener) {
                listener.onAdLoadFailed(this.blockId, ValretixAdsError.INVALID_ARGUMENT, e.getMessage());
            }
            return;
        }

        this.listener = listener;
        // Empty arguments keep the values from earlier preloads. The app secret arrives as
        // extra.
        if (!TextUtils.isEmpty(appId)) {
            appKey = appId;
        }

        if (!TextUtils.isEmpty(extra)) {
            appSecret = extra;
        }

        if (!TextUtils.isEmpty(zoneId)) {
            unitId = zoneId;
        }

        //判断MobgiAdsConfig.mobvistaStatus避免重复初始化

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The flag is static and set before init is called, so later preloads on any
                // instance skip init. Init uses the appKey and appSecret known at that first call.
                if (!ValretixAdsConfig.mobvistaStatus) {
                    ValretixAdsConfig.mobvistaStatus = true;
                    MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                    sdk.init(sdk.getMTGConfigurationMap(appSecret, appKey), activity.getApplication());
                }

                // CACHE_START and status 1 happen on every preload, even when the handler already
                // holds a ready video.
                reportEvent(AdReporter.EventType.CACHE_START);
                statusCode = 1;
                if (null == rewardVideoHandler) {
                    initRewardVideoHandler(activity);
                }

                // If a video is already ready, this path reports CACHE_READY and sets status 2 but
                // does not call the listener's onAdLoaded.
                if (!rewardVideoHandler.isReady()) {
                    //加载视频
                    rewardVideoHandler.load();
                } else {
                    reportEvent(AdReporter.EventType.CACHE_READY);
                    statusCode = 2;
                }
            }
        });
    }

    private void initRewardVideoHandler(final Activity activity) {
        rewardVideoHandler = new MTGRewardVideoHandler(activity, unitId);
        rewardVideoHandler.setRewardVideoListener(new RewardVideoListener() {
            @Override
            public void onVideoLoadSuccess(String unitId) {//视频加载成功回调
                Logger.d(LOG_TAG, "onVideoLoadSuccess");
                // The unitId parameter shadows the field and is not used.
                statusCode = 2;
                reportEvent(AdReporter.EventType.CACHE_READY);
                if (null != listener) {
                    listener.onAdLoaded(blockId);
                }
            }

            @Override
            public void onVideoLoadFail(String msg) {//视频加载失败回调
                Logger.d(LOG_TAG, "onVideoLoadFail:" + msg);
                statusCode = 4;
                if (null != listener) {
                    listener.onAdLoadFailed(blockId, ValretixAdsError.INTERNAL_ERROR, msg);
                }
            }

            @Override
            public void onAdShow() {//广告开始播放回调
                Logger.d(LOG_TAG, "onAdShow");
                statusCode = 3;
                reportEvent(AdReporter.EventType.PLAY);
                if (null != listener) {
                    listener.onVideoStarted(blockId, NAME);
                }
            }

            @Override
            public void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount) {
                //广告关闭回调
                Logger.d(LOG_TAG, "onAdClose: " + isCompleteView);
                // CLOSE is reported before REWARD here, unlike the other adapters. statusCode is
                // not changed on close; getStatusCode derives it from handler readiness
                // afterwards.
                reportEvent(AdReporter.EventType.CLOSE);
                if (isCompleteView) {
                    reportEvent(AdReporter.EventType.REWARD);
                }
                if (null != listener) {
                    listener.onVideoFinished(blockId, isCompleteView);
                }
            }

            @Override
            public void onShowFail(String msg) {//广告播放出错回调
                Logger.d(LOG_TAG, "onShowFail: " + msg);
                statusCode = 4;
                if (null != listener) {
                    listener.onPlayFailed(blockId);
                }
            }

            @Override
            public void onVideoAdClicked(String msg) {//广告点击回调
                Logger.d(LOG_TAG, "onVideoAdClicked: " + msg);
                reportEvent(AdReporter.EventType.CLICK);
                if (null != listener) {
                    listener.onVideoClicked(blockId);
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String zoneId, String blockId) {
        Logger.i(LOG_TAG, "Mobvista showAd: " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        //rewardVideoHandler.isReady()判断视频是否可以播放，isReady表示有准备好的视频资源
        if (statusCode == 2 && rewardVideoHandler != null && rewardVideoHandler.isReady()) {
            //播放
            reportEvent(AdReporter.EventType.SDK_SHOW);
            rewardVideoHandler.show("1");
        } else {
            Logger.w(LOG_TAG, "Called at the wrong time : Cache is not ready!!!");
        }
    }

    /**
     * Every event carries the blockId current when it is sent, so events before the first show
     * with an id carry "".
     */
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType).setDspId(NAME).setDspVersion(VERSION).setBlockId(blockId);
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }
}
