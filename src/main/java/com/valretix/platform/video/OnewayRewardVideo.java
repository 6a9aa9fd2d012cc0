/*
 * Adapts the Oneway rewarded-video SDK to the mediation platform interface. preload checks that
 * the SDK class exists, validates the activity and key, and reports a cache start. The first time
 * in the process, it also configures the SDK and registers the listener below. From then on the
 * SDK drives status through that listener: ready sets 2, which show needs before it reports a show
 * event and plays, and close sets 3. Each SDK callback sends an AdReporter event and forwards to
 * the stored MediationVideoListener, tagged with the block id last given to show.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

import mobi.oneway.sdk.OWRewardedAd;
import mobi.oneway.sdk.OWRewardedAdListener;
import mobi.oneway.sdk.OnewayAdCloseType;
import mobi.oneway.sdk.OnewaySdk;
import mobi.oneway.sdk.OnewaySdkError;

public class OnewayRewardVideo extends BaseVideoPlatform {

    /**
     * Used as the dsp id in every report and as the platform name passed to onVideoStarted.
     */
    public static final String NAME = "Oneway";
    //此版本号需要改为Oneway的版本号
    public static final String VERSION = "2.1.31";
    //检测需要包含Oneway的类名，判断导入包是否成功
    public static final String CLASS_NAME = "mobi.oneway.sdk.OnewaySdk";

    private static final String LOG_TAG = "ValretixAds_" + OnewayRewardVideo.class.getSimpleName();//OnewayRewardVideo

    //状态码：0 初始，1 加载中，2 已就绪，3 已播放
    private int status = 0;
    private Activity activity;
    private Context context;
    /**
     * Static, so it is shared across all instances. The first preload in the process that passes
     * the checks configures the SDK and registers that instance's listener. Later preloads on any
     * instance skip both.
     */
    private static boolean sdkInitialized = false;

    /**
     * The same placement tag is passed to OWRewardedAd.show on every show.
     */
    private static final String REWARD_AD_ID = "reward_ad";

    /**
     * Replaced on each preload that passes the checks and null until then; every callback checks
     * it before use.
     */
    private MediationVideoListener listener;
    /**
     * Set by show, so load reports and callbacks before the first show carry an empty block id.
     */
    private String blockId = "";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(LOG_TAG, "OnewayVideo getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(Activity activity, String sdkKey, String unitId, String extra, MediationVideoListener
            listener) {
        //检测Oneway的类是否存在，不存在代表SDK接入失败
        try {
            // A missing class throws ClassNotFoundException, which is caught below, so preload
            // returns without reporting or calling the listener.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                Logger.e(LOG_TAG, "Oneway is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        //如果activity为空，代表sdk不能获取到context，直接返回，后续操作都需要contxt的存在
        if (activity == null) {
            // This return, like the key check below, leaves status, activity and listener
            // unchanged and sends no callback.
            Logger.e(LOG_TAG, "Activity not be null");
            return;
        }

        //如果appkey为空，代表App接入第三方SDK存在问题，后续的请求将都是无效的
        if (TextUtils.isEmpty(sdkKey)) {
            Logger.e(LOG_TAG, "appkey not be null");
            return;
        }
        Logger.i(LOG_TAG, "Oneway preload: appkey-->" + sdkKey);
        //activity和ApplictionCotext生命周期不一样，统一成一个全局的Application的Context来处理
        if (context == null) {
            // Only the first preload sets this; later preloads with another activity keep the
            // first application context.
            context = activity.getApplicationContext();
        }

        // Stored before the setup branch, so a later preload still updates the activity and
        // listener when the SDK is already configured.
        this.activity = activity;
        this.listener = listener;

        // Sent on every preload that passes the checks, including preloads that skip SDK setup.
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                .setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);


        if (!sdkInitialized) {
            //设置Oneway调试模式
            OnewaySdk.setDebugMode(false);
            //初始化化
            OnewaySdk.configure(activity, sdkKey);

            OWRewardedAd.init(rewardAdListener);

            // Status becomes 1 only on the preload that ran setup; a preload that skips setup
            // leaves status as it was.
            status = 1;
            sdkInitialized = true;
        }
    }

    @Override
    public void show(Activity activity, String unitId, String adspotId) {
        if (!TextUtils.isEmpty(adspotId)) {
            // An empty adspotId keeps the previous block id, so the id carries over from one show
            // to the next.
            blockId = adspotId;
        }
        // Any other status is a failed play.
        if (status == 2) {
            Logger.i(LOG_TAG, "OnewayVideo show");
            // Status is not changed here; it stays 2 until onAdClose sets 3.
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.SDK_SHOW).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            // Plays on the activity passed here, which may not be the one given to preload.
            OWRewardedAd.show(activity, REWARD_AD_ID);
        } else if (listener != null) {
            listener.onPlayFailed(blockId);
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Each object has its own listener, but the SDK only receives the one passed by the preload
     * that ran setup.
     */
    private OWRewardedAdListener rewardAdListener = new OWRewardedAdListener() {
        @Override
        public void onAdReady() {
            Logger.d(LOG_TAG, "onAdReady");
            // Only this callback sets 2, the state that show needs.
            status = 2;
            /** 上报获取素材成功 */
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.CACHE_READY).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);

            if (listener != null) {
                listener.onAdLoaded(blockId);
            }
        }

        @Override
        public void onAdShow(String tag) {
            // The tag is only logged; reports use the stored blockId.
            Logger.d(LOG_TAG, "onAdShow tag : " + tag);
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.PLAY).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onAdClick(String tag) {
            Logger.d(LOG_TAG, "onAdClick");
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK).
                    setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onAdClose(String tag, OnewayAdCloseType onewayAdCloseType) {
            Logger.d(LOG_TAG, "OnAdClose: " + tag + ", result: " + onewayAdCloseType);
            // Every close type leaves status 3, so show fails until the SDK reports ready again.
            status = 3;
            // SKIPPED sends one SKIP report and an unrewarded finish.
            if (onewayAdCloseType == OnewayAdCloseType.SKIPPED) {
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.SKIP).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                if (listener != null) {
                    listener.onVideoFinished(blockId, false);
                }
            } else if (onewayAdCloseType == OnewayAdCloseType.COMPLETED) {
                // COMPLETED reports CLOSE before REWARD, then the listener gets a rewarded finish.
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.CLOSE).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD).setBlockId(blockId).setDspId(NAME)
                        .setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                if (listener != null) {
                    listener.onVideoFinished(blockId, true);
                }
            } else if (onewayAdCloseType == OnewayAdCloseType.ERROR) {
                // ERROR sends no report; the listener sees a play failure, then an unrewarded
                // finish. Any other close type only changes status.
                if (listener != null) {
                    listener.onPlayFailed(blockId);
                    listener.onVideoFinished(blockId, false);
                }
            }
        }

        @Override
        public void onAdFinish(String tag, OnewayAdCloseType onewayAdCloseType) {
            // Only logged; reward and finish handling happen in onAdClose.
            Logger.d(LOG_TAG, "onAdFinish: " + tag + ", type: " + onewayAdCloseType);
        }

        @Override
        public void onSdkError(OnewaySdkError onewaySdkError, String message) {
            Logger.e(LOG_TAG, "Error : " + onewaySdkError + " " + message);
            if (listener != null) {
                // Reports a load failure with an empty block id instead of the stored one, and
                // leaves status unchanged.
                listener.onAdLoadFailed("", ValretixAdsError.INTERNAL_ERROR, message);
            }
        }
    };
}
