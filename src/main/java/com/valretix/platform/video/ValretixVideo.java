/*
 * Wraps AdxVideoAd as a mediation video platform. The first preload of an instance initialises the
 * ad with the app id and a ValretixAdListener and starts a load; later preloads only reload. The
 * listener turns ad callbacks into statusCode changes and MediationVideoListener calls. show plays
 * only when the status reads 2.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adx.AdxVideoAd;
import com.valretix.adx.listener.AdxVideoListener;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.lifecycle.DestroyablePlatform;
import com.valretix.platform.lifecycle.ResumablePlatform;

import java.lang.ref.WeakReference;

public class ValretixVideo extends BaseVideoPlatform implements DestroyablePlatform, ResumablePlatform {

    public static final String CLASS_NAME = "com.valretix.platform.video.ValretixVideo";
    public static final String NAME = "Valretix";
    public static final String VERSION = "4.2.0";

    private int statusCode = 0;

    private static final String LOG_TAG = "ValretixAds_ValretixVideo";

    private AdxVideoAd videoAd;
    private MediationVideoListener listener;
    /**
     * Held weakly; init and the cache check read it with get(), which returns null once the
     * activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String blockId = "";
    /**
     * Set by onAdReward, then read and cleared by onAdClose.
     */
    private boolean rewarded = false;

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // Before the first preload videoAd is null, so this does nothing; onResume and onPause are
        // empty.
        if (videoAd != null) {
            videoAd.onDestroy();
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(LOG_TAG, "ValretixVideo getStatusCode: " + statusCode);
        return statusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String zoneId, String extra, MediationVideoListener listener) {
        Logger.i(LOG_TAG, "ValretixVideo preload: " + appId);
        this.listener = listener;
        this.activityRef = new WeakReference<>(activity);
        // Set to 1 on every preload, even when an ad is already loaded, until onAdLoaded or
        // onAdFailed changes it.
        statusCode = 1;

        // init runs only on this instance's first preload; after that the same object just
        // reloads.
        if (videoAd == null) {
            videoAd = AdxVideoAd.getInstance();
            ValretixAdListener adListener = new ValretixAdListener();
            videoAd.init(activityRef.get(), appId, adListener);
            videoAd.loadAd();
        } else {
            videoAd.loadAd();
        }
    }


    @Override
    public void show(Activity activity, String zoneId, String blockId) {
        Logger.i(LOG_TAG, "ValretixVideo show: " + activity + " " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        // Reported before the status check, so SDK_SHOW is sent even when nothing plays.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW)
                .setBlockId(this.blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
        if (videoAd != null) {
            // Goes through getStatusCode, which also logs the value it returns.
            if (getStatusCode() == 2) {
                videoAd.show(activity, this.blockId);
            }
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * These callbacks pass the blockId they receive to the listener, not the field set by show.
     */
    private class ValretixAdListener implements AdxVideoListener {

        @Override
        public void onAdClick(Activity activity, String blockId) {
            Logger.d(LOG_TAG, "onAdClick");
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onAdClose(Activity activity, String blockId) {
            Logger.d(LOG_TAG, "onAdClose isReward-->" + rewarded);
            if (listener != null) {
                listener.onVideoFinished(blockId, rewarded);
            }
            rewarded = false;
        }

        @Override
        public void onAdFailed(Activity activity, String blockId, ValretixAdsError error) {
            Logger.d(LOG_TAG, "onAdFailed");
            statusCode = 4;
            if (listener != null) {
                // The error argument is dropped; the listener always gets INTERNAL_ERROR with the
                // fixed message "onAdFailed".
                listener.onAdLoadFailed(blockId, ValretixAdsError.INTERNAL_ERROR, "onAdFailed");
            }
        }

        @Override
        public void onAdLoaded(Activity activity, String blockId) {
            // Status becomes 2 only when the cache check passes and a listener is set; otherwise
            // the status stays as preload left it.
            boolean readyState = videoAd.getCacheReady(activityRef.get());
            Logger.d(LOG_TAG, "onAdLoaded getCacheReady -->" + readyState);
            if(videoAd != null) {
                if (readyState) {
                    if (listener != null) {
                        statusCode = 2;
                        listener.onAdLoaded(blockId);
                    }
                }
            }
        }

        @Override
        public void onAdReward(Activity activity, String blockId) {
            Logger.d(LOG_TAG, "onAdReward");
            // Only recorded here; the reward reaches the listener through onVideoFinished when the
            // ad closes.
            rewarded = true;
        }

        @Override
        public void onAdShow(Activity activity, String blockId) {
            Logger.d(LOG_TAG, "onAdShow");
            statusCode = 3;
            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onPlayFailed(Activity activity, String blockId) {
            Logger.d(LOG_TAG, "onPlayFailed");
            if (listener != null) {
                // The failure status is set only when a listener exists.
                statusCode = 4;
                listener.onPlayFailed(blockId);
            }
        }
    }
}
