package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.kuaiyou.video.AdViewVideoListener;
import com.kuaiyou.video.AdViewVideoManager;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
 * Adapter over the Adview video. Each preload requests a video through a new AdViewVideoManager for
 * its position; show plays the ready one over the given activity.
 */
public class AdviewVideoPlatform extends BaseVideoPlatform {

    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.kuaiyou.video.AdViewVideoManager";
    private static final String LOG_TAG = "ValretixAds_AdviewVideo";

    private AdViewVideoManager videoManager;
    private MediationVideoListener listener;
    private final AdviewListener adListener = new AdviewListener();
    // 0 idle, 1 loading, 2 ready, 3 played, 4 failed
    private int status = 0;
    private String blockId = "";
    private boolean rewarded = false;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(LOG_TAG, "Adview getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appId, final String posId, String extra,
                        MediationVideoListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Adview SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "Adview SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, "activity, app id and position id are required");
            }
            return;
        }
        Logger.i(LOG_TAG, "Adview preload: " + appId + " " + posId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                videoManager = new AdViewVideoManager(activity, appId, posId, adListener);
                videoManager.requestVideo();
            }
        });
    }

    @Override
    public void show(final Activity activity, String posId, String ourBlockId) {
        Logger.i(LOG_TAG, "Adview show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (videoManager != null && status == 2 && videoManager.isReady()) {
                    reportEvent("14");
                    videoManager.playVideo(activity);
                } else if (listener != null) {
                    listener.onPlayFailed(blockId);
                }
            }
        });
    }

    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class AdviewListener implements AdViewVideoListener {

        @Override
        public void onVideoReady() {
            Logger.d(LOG_TAG, "onVideoReady");
            status = 2;
            reportEvent("04");
            if (listener != null) {
                listener.onAdLoaded(blockId);
            }
        }

        @Override
        public void onVideoFailed(String message) {
            Logger.w(LOG_TAG, "onVideoFailed: " + message);
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, message);
            }
        }

        @Override
        public void onVideoStarted() {
            Logger.d(LOG_TAG, "onVideoStarted");
            status = 3;
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onVideoPlayFailed(String message) {
            Logger.w(LOG_TAG, "onVideoPlayFailed: " + message);
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }

        @Override
        public void onVideoClicked() {
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onVideoFinished() {
            rewarded = true;
            reportEvent("08");
        }

        @Override
        public void onVideoClosed() {
            Logger.d(LOG_TAG, "onVideoClosed, rewarded " + rewarded);
            // A close before the end of the video is a skip.
            if (!rewarded) {
                reportEvent("16");
            }
            reportEvent("07");
            if (listener != null) {
                listener.onVideoFinished(blockId, rewarded);
            }
            rewarded = false;
        }
    }
}
