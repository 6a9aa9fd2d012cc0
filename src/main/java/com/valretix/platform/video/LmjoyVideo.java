package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.lam.video.LamVideo;
import com.lam.video.LamVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
 * Adapter over the Lam video. Each preload loads a new LamVideo for its slot; show plays the ready
 * one.
 */
public class LmjoyVideo extends BaseVideoPlatform {

    public static final String NAME = "Lmjoy";
    public static final String VERSION = "2.0.1";
    public static final String CLASS_NAME = "com.lam.video.LamVideo";
    private static final String LOG_TAG = "ValretixAds_LmjoyVideo";

    private LamVideo lamVideo;
    private MediationVideoListener listener;
    private final LmjoyListener adListener = new LmjoyListener();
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
        Logger.i(LOG_TAG, "Lmjoy getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String slotId, String extra,
                        MediationVideoListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "Lmjoy video SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "Lmjoy video SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(slotId)) {
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, "activity, app key and slot id are required");
            }
            return;
        }
        Logger.i(LOG_TAG, "Lmjoy preload: " + appKey + " " + slotId);
        reportEvent("03");
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                lamVideo = new LamVideo(activity, appKey, slotId);
                lamVideo.setListener(adListener);
                lamVideo.load();
            }
        });
    }

    @Override
    public void show(Activity activity, String slotId, String ourBlockId) {
        Logger.i(LOG_TAG, "Lmjoy show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (lamVideo != null && status == 2 && lamVideo.isReady()) {
                    reportEvent("14");
                    lamVideo.show();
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

    private class LmjoyListener implements LamVideoListener {

        @Override
        public void onLoaded() {
            Logger.d(LOG_TAG, "onLoaded");
            status = 2;
            reportEvent("04");
            if (listener != null) {
                listener.onAdLoaded(blockId);
            }
        }

        @Override
        public void onError(String message) {
            Logger.w(LOG_TAG, "onError: " + message);
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, message);
            }
        }

        @Override
        public void onShow() {
            Logger.d(LOG_TAG, "onShow");
            status = 3;
            reportEvent("05");
            if (listener != null) {
                listener.onVideoStarted(blockId, NAME);
            }
        }

        @Override
        public void onShowError(String message) {
            Logger.w(LOG_TAG, "onShowError: " + message);
            status = 4;
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }

        @Override
        public void onClick() {
            reportEvent("06");
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onComplete() {
            rewarded = true;
            reportEvent("08");
        }

        @Override
        public void onClose() {
            Logger.d(LOG_TAG, "onClose, rewarded " + rewarded);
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
