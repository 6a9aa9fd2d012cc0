/*
 * Adapts an SDK object of class g to the mediation video contract. preload checks that the SDK and
 * a protobuf class can be loaded, stores the activity, listener and app id, and reports a cache
 * start. It then builds one g on the main thread, registers YumiMediaListener on it and calls
 * requestYumiMedia. No load callback reports readiness. Instead getStatusCode polls
 * isMediaPrepared and, the first time it is true, reports cache ready and calls onAdLoaded. show
 * reports SDK_SHOW and calls showMedia on the UI thread, and YumiMediaListener turns exposure,
 * reward, click and close callbacks into reports and listener calls through flags shared with
 * getStatusCode.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.lifecycle.DestroyablePlatform;
import com.zenrimex.android.sdk.ads.publish.g;
import com.zenrimex.android.sdk.ads.publish.b.c;

public class YumiVideoPlatform extends BaseVideoPlatform implements DestroyablePlatform {
    public final static String NAME = "Yumi";
    public final static String CLASS_NAME = "com.zenrimex.android.sdk.ads.publish.g";
    public final static String VERSION = "3.0.2.1";
    private final static String TAG = "ValretixAds_YumiVideo";
    private final static String protobufClassName = "com.google.protobuf.t";

    // 0 idle, 1 loading, 2 ready, 3 showing/finished
    private int status = 0;
    private String blockId = "";
    /**
     * Kept from preload so that the UI-thread runnable there can build g with it.
     */
    private Activity activity;

    private YumiMediaListener mediaListener;
    /**
     * Built at most once per instance: preload creates it only while it is null, and no code here
     * sets it back to null.
     */
    private g yumiMedia;
    private MediationVideoListener listener;
    /**
     * Holds the last non-empty appId passed to preload, not the zoneId.
     */
    private String placementId = "";
    private boolean mediaPrepared;
    /**
     * Set by onMediaIncentived and cleared after onMediaClosed passes it on, so each close reports
     * only its own ad's reward.
     */
    private boolean rewarded = false;
    //onMediaExposure可能回调多次
    private boolean exposureReported;

    @Override
    public String getPlatformName() {
        return NAME;
    }


    @Override
    public int getStatusCode() {
        long start = System.currentTimeMillis();
        // The mediaPrepared latch makes event 04 and onAdLoaded fire once per prepared ad. After a
        // poll finds the ad ready, later polls return 2 without asking g again. The exposure
        // callback clears the latch so the next ad is polled.
        if (!mediaPrepared && yumiMedia != null) {
            // Example: while g isn't prepared a poll sets status 1; the first poll that sees it
            // prepared sets 2, reports CACHE_READY and calls onAdLoaded, and later polls return 2
            // untouched.
            if (yumiMedia.isMediaPrepared()) {
                Logger.d(TAG, "getStatusCode----------->");
                mediaPrepared = true;
                status = 2;
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY).
                        setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
            } else {
                Logger.d(TAG, "getStatusCode2----------->");
                status = 1;
            }
        }
        // Logs the elapsed milliseconds of this poll, including the isMediaPrepared call made on
        // the caller's thread.
        Logger.v(TAG, NAME + " getStatusCode：" + (System.currentTimeMillis() - start) + "ms");
        return status;
    }

    @Override
    public void preload(final Activity activity, String appId, String zoneId, final String extra,
                        final MediationVideoListener listener) {
        try {
            // A missing SDK or protobuf class makes Class.forName throw, and preload returns
            // before storing anything or reporting, so no callback reaches the listener.
            Class clazz = Class.forName(CLASS_NAME);
            Class protobufClazz = Class.forName(protobufClassName);
            if (clazz == null) {
                Logger.e(TAG, "Yumi is not exist!");
            }
            if (protobufClazz == null) {
                Logger.e(TAG, "Yumi protobuf is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.activity = activity;
        this.listener = listener;
        if (!TextUtils.isEmpty(appId)) {
            this.placementId = appId;
        }

        Logger.i(TAG, "Yumi preload: " + activity + " " + appId + " " + zoneId + " " + extra);
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_START).
                setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);
        // Status becomes 1 on every call, even when g already exists and so no new request is made
        // below.
        status = 1;
        if (yumiMedia == null) {
            // g is built and requested on the main thread: directly when preload already runs
            // there, otherwise through runOnUiThread, which uses the stored activity and
            // placementId instead of the parameters.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                yumiMedia = new g(activity, appId);
                mediaListener = new YumiMediaListener();
                yumiMedia.setMediaEventListner(mediaListener);
                yumiMedia.requestYumiMedia();
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        yumiMedia = new g(YumiVideoPlatform.this.activity, placementId);
                        mediaListener = new YumiMediaListener();
                        yumiMedia.setMediaEventListner(mediaListener);
                        yumiMedia.requestYumiMedia();
                    }
                });
            }
        }
    }

    @Override
    public void show(final Activity activity, String zoneId, final String blockId) {
        Logger.i(TAG, "YumiVideo show: " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        // SDK_SHOW is reported before the null check, so a show with no g object is still reported
        // but plays nothing.
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW).
                setBlockId(this.blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);
        if (yumiMedia != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    yumiMedia.showMedia();
                }
            });
        }
    }

    /**
     * Empty lifecycle hooks; of the lifecycle methods, only onDestroy calls into g.
     */
    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public void onDestroy() {
        if (yumiMedia != null) {
            yumiMedia.onDestory();
        }
    }

    @Override
    public String[] requiredPermission() {
        // No extra Android permissions are declared for this platform.
        return new String[0];
    }


    /**
     * Registered on g in preload. Every method reads the blockId field as last set by show, and
     * onMediaClosed is the only one that sends no AdReporter event.
     */
    private class YumiMediaListener implements c {
        @Override
        public void onMediaClicked() {
            Logger.d(TAG, NAME + " onMediaClicked");

            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK).
                    setBlockId(YumiVideoPlatform.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onMediaClosed() {
            Logger.d(TAG, NAME + " onMediaClosed ourblockid-->" + blockId);
            // Clearing the flag lets the first exposure of the next ad be reported.
            exposureReported = false;
            // Rewarded only when onMediaIncentived came before the close.
            if (listener != null) {
                listener.onVideoFinished(blockId, rewarded);
            }
            rewarded = false;
        }

        @Override
        public void onMediaExposure() {
            mediaPrepared = false;
            // Only the first exposure per ad reports PLAY and calls onVideoStarted; onMediaClosed
            // resets the flag.
            if (!exposureReported) {
                Logger.d(TAG, NAME + " onMediaExposure");
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.PLAY).
                        setBlockId(YumiVideoPlatform.this.blockId).setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                if (listener != null) {
                    // Status becomes 3 only when a listener is set; otherwise it is left
                    // unchanged.
                    status = 3;
                    listener.onVideoStarted(blockId, NAME);
                }
                exposureReported = true;
            }
        }

        @Override
        public void onMediaIncentived() {
            Logger.d(TAG, NAME + " onMediaIncentived");
            rewarded = true;
            // CLOSE and REWARD are both reported when the reward is granted, not on close, so an
            // ad closed before the reward reports neither and finishes with false.
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLOSE).
                    setBlockId(YumiVideoPlatform.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD).
                    setBlockId(YumiVideoPlatform.this.blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
        }
    }
}
