/*
 * Adapts the shared Centrixlink SDK to the mediation video contract. The first preload starts the
 * SDK and registers one CentrixLinkListener, and from then on that listener's callbacks drive
 * status, the reports and the mediation listener. Later preloads only ask the SDK whether an ad is
 * playable. show reports SDK_SHOW and plays through the SDK. onDestroy unregisters the callback
 * from the shared instance.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.lifecycle.DestroyablePlatform;

import java.util.Map;

public class CentrixLinkVideoPlatform extends BaseVideoPlatform implements DestroyablePlatform {

    private static final String TAG = "ValretixAds_CentrixLinkVideo";

    public final static String NAME = "CentrixLink";

    /**
     * Kept from the last preload; show plays on the activity it is given instead.
     */
    private Activity activity;

    public final static String VERSION = "2.5.2";

    public final static String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    /**
     * Taken from the first preload's activity only; later calls keep it.
     */
    private Context context;

    /**
     * Null until the first preload; whether it is set decides if preload starts the SDK or only
     * queries it.
     */
    private Centrixlink sdk;

    // 状态: 0 初始, 1 加载中, 2 已加载, 3 已播放, 4 失败
    private int status = 0;
    
    private CentrixLinkListener callback;

    private MediationVideoListener listener;

    /**
     * Set in show and read in centrixLinkVideoADDidShow to log the delay until the ad appeared.
     */
    private long showStartTime;

    /**
     * Keeps the last non-empty id given to show; callbacks before any show pass an empty string.
     */
    private String blockId = "";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(TAG, "CentrixLinkSDK getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, String appId, String zoneId,
        String extra, final MediationVideoListener listener) {
        try {
            // When the SDK class is absent, Class.forName throws and preload returns without
            // calling the listener or changing status.
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                Logger.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.listener = listener;
        this.activity = activity;
        if (context == null) {
            context = activity.getApplicationContext();
        }

        String appKey = appId;
        // The extra string carries the app secret passed to startWithAppID.
        String appSecret = extra;
        Logger.i(TAG, "CentrixLinkSDK preload: activity-->" + " appkey-->" + appKey);
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
        // The first call starts the SDK and registers the callback. Status then waits for
        // centrixLinkAdPlayability. Later calls do not restart the SDK; they read isAdPlayable
        // directly, giving 2 (told to the listener) or 1.
        if (sdk == null) {
            sdk = Centrixlink.sharedInstance();
            callback = new CentrixLinkListener();
            sdk.startWithAppID(activity, appKey, appSecret);
            sdk.addEventListeners(callback);
        } else { // 如果已经初始化过SDK
            if (sdk.isAdPlayable()) {
                status = 2;
                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
            } else {
                status = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String zoneId, String ourBlockId) {
        Logger.i(TAG, "CentrixLinkSDK show: " + ourBlockId);
        showStartTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(ourBlockId)) {
            blockId = ourBlockId;
        }

        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
        // Without a started SDK, that is before any preload, the play fails at once and status is
        // not changed.
        if (sdk != null) {
            // Plays on the activity passed to show, which may not be the one given to preload.
            sdk.playAD(activity);
        } else {
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        @Override
        public void centrixLinkAdPlayability(boolean hasAd) {
            Logger.d(TAG, "centrixLinkHasPreloadAD-->" + hasAd);
            if (hasAd) {
                // 预加载广告可用
                status = 2;
                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(event);
            } else {
                // A report of no ad sets 3 rather than the failure code 4, and the listener is not
                // told.
                status = 3;
            }
        }

        @Override
        public void centrixLinkVideoADWillShow(Map adInfo) {
            Logger.d(TAG, "centrixLinkVideoADWillShow-->");

        }

        @Override
        public void centrixLinkVideoADDidShow(Map adInfo) {
            Logger.d(TAG, "centrixLinkVideoADDidShow-->");
            Logger.d(TAG, "time------>" + (System.currentTimeMillis() - showStartTime));
            status = 3;

            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.PLAY).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);

            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map adInfo) {
            Logger.d(TAG, "centrixLinkVideoADClose-->");
            // Status after close depends on whether another ad is already cached: 2 if so,
            // otherwise 3.
            if (sdk.isAdPlayable()) {
                status = 2;
            } else {
                status = 3;
            }
            // playFinished decides both the REWARD report, sent before CLOSE, and the completed
            // flag given to onVideoFinished.
            boolean playFinished = (Boolean) adInfo.get("playFinished");
            if(playFinished){
                AdReporter.ReportEvent eventFinish = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(eventFinish);
            }

            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLOSE).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);

            if (listener != null) {
                listener.onVideoFinished(blockId,playFinished);
            }
        }

        @Override
        public void centrixLinkVideoADShowFail(Map adInfo) {
            Logger.d(TAG, "centrixLinkVideoADShowFail-->" + adInfo.get("error"));
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }

        @Override
        public void centrixLinkVideoADAction(Map adInfo) {
            Logger.d(TAG, "centrixLinkVideoADAction-->");

            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);

            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }
    }
    
    /**
     * Works on the shared instance and leaves sdk set, so a later preload here takes the
     * already-started branch and does not register the callback again.
     */
    @Override
    public void onDestroy() {
        Centrixlink sharedInstance = Centrixlink.sharedInstance();
        if(callback != null){
            sharedInstance.removeEventListeners(callback);
        }
        sharedInstance.setDebugCallBack(null);
    }
    
    public void onPause() {
    
    }
    
    public void onResume() {
    
    }
}
