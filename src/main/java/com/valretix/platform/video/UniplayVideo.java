/*
 * Wraps the Uniplay video SDK for the mediation layer. preload checks the SDK class, the activity
 * and the key, then reports a cache start. On the UI thread, it creates and initialises the SDK
 * object once per instance, with a listener that drives status, and asks it to load. Later
 * preloads only load again. show plays only when that object exists and status is 2, and otherwise
 * does nothing. Completion sets a reward flag, which the close callback reports, passes to the
 * listener and then clears.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.uniplay.adsdk.VideoAd;
import com.uniplay.adsdk.VideoAdListener;
import com.uniplay.adsdk.imp.OnVideoLPGListener;

/**
 * 封装Uniplay平台的视频广告
 */

public class UniplayVideo extends BaseVideoPlatform {

    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";
    //检测需要包含UniplayVideo的类名，判断导入包是否成功
    public static final String CLASS_NAME = "com.uniplay.adsdk.VideoAd";
    private static final String LOG_TAG = "ValretixAds_UniplayVideo";

    /**
     * Created on this instance's first successful preload and reused afterwards; the listener
     * given to init is bound at that point.
     */
    private VideoAd videoAd;
    /**
     * Stored before the activity and key checks, so a preload that fails those checks still
     * replaces it.
     */
    private MediationVideoListener listener;

    private Activity activity;
    private Context context;
    private String appKey;
    //状态码：0 初始，1 加载中，2 已就绪，3 播放中，4 失败
    private int status = 0;
    private String blockId = "";
    /**
     * Set by onVideoAdComplete, then read and cleared by onVideoAdClose.
     */
    private boolean rewarded = false;

    public UniplayVideo() {
    }

    @Override
    public void preload(Activity activity, String appKey, String unitId, String extra, MediationVideoListener videoListener) {

        //检测UniplayVideo的类是否存在，不存在代表SDK接入失败
        try {
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (sdkClass == null) {
                return;
            }
        } catch (Exception e) {
            // A missing SDK class returns before the listener is stored, so any earlier listener
            // stays and no callback is sent.
            e.printStackTrace();
            return;
        }


        this.listener = videoListener;

        if (activity == null) {
            // This check and the key check set 4 but call no listener method.
            status = 4;
            return;
        }

        this.activity = activity;
        // Activity and context are stored before the key check, so they stay set even when the key
        // is empty.
        this.context = this.activity.getApplicationContext();

        if (TextUtils.isEmpty(appKey)) {
            status = 4;
            return;
        }
        this.appKey = appKey;


        Logger.i(LOG_TAG, "Uniplay preload: " + appKey);
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                .setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);


        // Set before the UI-thread work; it stays 1 until the SDK reports ready or failed.
        status = 1;
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // init runs once per instance, with the activity and key from that preload. Later
                // preloads with another activity or key reuse this object and only reload.
                if (videoAd == null) {
                    videoAd = VideoAd.getInstance().init(UniplayVideo.this.activity, UniplayVideo.this.appKey, new VideoAdListener() {
                        @Override
                        public void onVideoAdReady() {
                            Logger.d(LOG_TAG, "onVideoAdReady");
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
                        public void onVideoAdStart() {
                            Logger.d(LOG_TAG, "onVideoAdStart");
                            // Playback moves status to 3, so another show does nothing until a new
                            // load reports ready.
                            status = 3;

                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.PLAY).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);

                            if (listener != null) {
                                listener.onVideoStarted(blockId, NAME);
                            }
                        }

                        @Override
                        public void onVideoAdProgress(int progress, int total) {
                        }

                        @Override
                        public void onVideoAdFailed(String error) {
                            Logger.d(LOG_TAG, "onVideoAdFailed: " + error);
                            // Every SDK failure reaches the listener as a load failure with
                            // INTERNAL_ERROR, whether or not a load was in progress.
                            status = 4;
                            if (listener != null) {
                                listener.onAdLoadFailed(blockId, ValretixAdsError.INTERNAL_ERROR, error);
                            }
                        }

                        @Override
                        public void onVideoAdComplete() {
                            Logger.d(LOG_TAG, "onVideoAdComplete");

                            // CLOSE is reported here, at completion, so a playback closed early
                            // sends no CLOSE report.
                            rewarded = true;
                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CLOSE).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);

                        }

                        @Override
                        public void onVideoAdClose() {
                            Logger.d(LOG_TAG, "onVideoAdClose");
                            // REWARD is reported only after a completed playback, and the listener
                            // gets the same flag.
                            if (rewarded) {

                                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                                        .setEventType(AdReporter.EventType.REWARD).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                                AdReporter.getInstance().reportVideo(reportEvent);
                            }
                            if (listener != null) {
                                listener.onVideoFinished(blockId, rewarded);
                            }

                            // Cleared after the listener call so the next playback starts
                            // unrewarded.
                            rewarded = false;
                        }
                    });
                    videoAd.setOnLPGClickListener(new OnVideoLPGListener() {
                        @Override
                        public void onVideoLPGClickListener() {
                            // Clicks are only reported; the listener gets no click callback.
                            Logger.d(LOG_TAG, "onVideoLPGClickListener");
                            /** 上报广告点击次数 */
                            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK)
                                    .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportVideo(reportEvent);
                        }
                    });
                    videoAd.loadVideoAd();
                } else {
                    videoAd.loadVideoAd();
                }
            }
        });

    }

    @Override
    public void show(final Activity activity, String unitId, String adspotId) {
        Logger.i(LOG_TAG, "Uniplay show: " + adspotId);
        if (!TextUtils.isEmpty(adspotId)) {
            blockId = adspotId;
        }
        // When not ready, show calls no listener method, not even onPlayFailed.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both the SDK object and status 2 are required, and they are checked inside the
                // runnable rather than when show is called.
                if (videoAd != null && status == 2) {
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                            .setEventType(AdReporter.EventType.SDK_SHOW).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(reportEvent);

                    // playVideoAd takes no activity, so the activity given to show only supplies
                    // the UI thread.
                    videoAd.playVideoAd();
                }
            }
        });
    }

    @Override
    public int getStatusCode() {
        Logger.i(LOG_TAG, "Uniplay getStatusCode: " + status);
        return status;
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }
}
