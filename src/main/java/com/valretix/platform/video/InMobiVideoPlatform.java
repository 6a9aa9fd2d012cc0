/*
 * Adapts an InMobi interstitial to the mediation video contract. preload checks that the SDK class
 * is present and that activity, app key and position id are usable, then on the UI thread
 * initialises the SDK through InMobiSdkManager and loads the interstitial unless it is loading,
 * loaded or inside the no-fill backoff. InMobiListener callbacks update status, the backoff time
 * and the reward flag, and forward events to the stored listener. Every report goes through
 * reportEvent. show also runs on the UI thread and plays only a ready ad.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.thirdparty.InMobiSdkManager;

import java.util.Map;

/**
 * Wraps one InMobiInterstitial per instance and loads it on the UI thread. After a no-fill
 * response, loads are held back for NO_FILL_BACKOFF_MS.
 */
public class InMobiVideoPlatform extends BaseVideoPlatform {

    private static final String TAG = "ValretixAds_" + InMobiVideoPlatform.class.getSimpleName();

    /**
     * Two minutes, measured from the last no-fill failure by canReload.
     */
    private static final long NO_FILL_BACKOFF_MS = 120 * 1000L;

    // 状态: 0 初始, 1 加载中, 2 已加载, 3 已播放, 4 失败
    private int status = 0;

    private MediationVideoListener listener;

    private InMobiListener callback;

    private InMobiInterstitial interstitial;

    private String blockId = "";

    private Activity activity;

    /**
     * Set by the reward callback, then read and cleared on dismissal.
     */
    private boolean rewarded;

    /**
     * Copied so the UI-thread runnable reads it from the field rather than from the parameter.
     */
    private String appKey = "";

    /**
     * 0 means no backoff: with any current wall-clock time, the difference from 0 far exceeds the
     * two-minute window.
     */
    private long lastFailTime = 0;

    @Override
    public String getPlatformName() {
        return "Inmobi";
    }

    @Override
    public int getStatusCode() {
        // Derived from isReady on every call, overwriting the stored value. Anything not ready
        // but loading (1), including played (3), reads as 4.
        if (interstitial == null) {
            status = 4;
        } else {
            if (interstitial.isReady()) {
                status = 2;
            } else if (status != 1) {
                status = 4;
            }
        }
        return status;
    }

    @Override
    public void preload(final Activity activity, String appKey, String positionId,
                        String extra, final MediationVideoListener listener) {
        Class<?> platformClass;
        try {
            platformClass = Class.forName("com.inmobi.ads.InMobiInterstitial");
        } catch (Exception e) {
            Logger.e(TAG, "The third-party platform core class was not found.");
            e.printStackTrace();
            if (listener != null) {
                // A missing SDK is reported with THIRD_PARTY_ERROR and status is not touched.
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                                "The third-party platform core class was not found.");
            }
            return;
        }
        if (platformClass != null) {
            if (activity == null) {
                Logger.e(TAG, "The activity can not be null.");
                status = 4;
                if (listener != null) {
                    listener.onAdLoadFailed("", ValretixAdsError.INITIALIZE_FAILED,
                                    "The activity can not be null.");
                }
                return;
            } else {
                this.activity = activity;
            }
            if (TextUtils.isEmpty(appKey)) {
                Logger.w(TAG, "The appkey is null or empty, may be the config which is " +
                                "downloaded from server is error.");
                status = 4;
                if (listener != null) {
                    listener.onAdLoadFailed("", ValretixAdsError.INITIALIZE_FAILED,
                                    "The appkey is null or empty.");
                }
                return;
            } else {
                this.appKey = appKey;
            }
            if (TextUtils.isEmpty(positionId)) {
                Logger.w(TAG, "The blockId is null or empty, may be the config which is " +
                                "downloaded from server is error.");
                status = 4;
                if (listener != null) {
                    listener.onAdLoadFailed( "", ValretixAdsError.INITIALIZE_FAILED,
                                    "The blockId is null or empty.");
                }
                return;
            }
            // Stored only after all checks pass, so a rejected call leaves the previous listener
            // in place for pending callbacks.
            this.listener = listener;

            // One callback object serves every load of this instance.
            if (callback == null) {
                callback = new InMobiListener();
            }
            Logger.i(TAG, "InMobi video ad appkey is " + appKey + ", position id is " + positionId);
            reportEvent(AdReporter.EventType.CACHE_START);
            try {
                // A non-numeric position id such as "abc" throws NumberFormatException here and
                // lands in the catch below, setting status 4.
                final long placementId = Long.valueOf(positionId);
                // runOnUiThread runs at once when already on the UI thread and otherwise posts, so
                // from a background thread the status change happens after preload returns.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The interstitial is built once, with the first call's placement id;
                        // later preloads with another position id still load that same object.
                        if (interstitial == null) {
                            InMobiSdkManager.get().initInMobiSDK(InMobiVideoPlatform.this.activity, InMobiVideoPlatform.this.appKey);
                            interstitial = new InMobiInterstitial(InMobiVideoPlatform.this.activity, placementId, callback);
                        }
                        // States 0, 3 and 4 may reload. Example: a no-fill at time t, then a
                        // preload at t+60 s is skipped without telling the listener, while one at
                        // t+121 s loads.
                        if (status != 1 && status != 2) {
                            if (canReload()) {
                                interstitial.load();
                                status = 1;
                            } else {
                                Logger.i(TAG, "Inmobi video ad is loading or loaded. -> " + status);
                            }
                        } else {
                            Logger.i(TAG, "Inmobi video ad is loading or loaded. -> " + status);
                        }
                    }
                });
            } catch (Exception e) {
                Logger.e(TAG, "InMobiVideo preload failed. -> " + e.toString());
                status = 4;
                if (listener != null) {
                    listener.onAdLoadFailed( "", ValretixAdsError.THIRD_PARTY_ERROR, "Unknown error.");
                }
                e.printStackTrace();
            }
        }
    }

    /**
     * True once more than NO_FILL_BACKOFF_MS has passed since the last no-fill failure.
     */
    private boolean canReload() {
        return System.currentTimeMillis() - lastFailTime > NO_FILL_BACKOFF_MS;
    }

    private void reportEvent(String eventType) {
        // Every report carries a fixed dsp id and version; the block id is added only once show
        // has supplied one.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType).setDspId("Inmobi").setDspVersion("7.1.1");
        if (!TextUtils.isEmpty(blockId)) {
            event.setBlockId(blockId);
        }
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public void show(final Activity activity, String zoneId, String blockId) {
        // Stored before SDK_SHOW is reported, so that report and all later callbacks carry this
        // id.
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        reportEvent(AdReporter.EventType.SDK_SHOW);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitial != null) {
                    // An ad that is not ready is a failed play.
                    if (interstitial.isReady()) {
                        interstitial.show();
                    } else {
                        status = 4;
                        if (listener != null) {
                            listener.onPlayFailed(InMobiVideoPlatform.this.blockId);
                        }
                    }
                } else {
                    status = 4;
                    Logger.e(TAG, "The object of InMobiInterstitial is null.");
                    if (listener != null) {
                        listener.onPlayFailed(InMobiVideoPlatform.this.blockId);
                    }
                }
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class InMobiListener implements InMobiInterstitial.InterstitialAdListener2 {

        @Override
        public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
            Logger.e(TAG, "InMobi Video AD load failed.<\""  + inMobiAdRequestStatus.getMessage() + "\">");
            // Only a no-fill starts the backoff; any other failure clears it so the next preload
            // loads at once.
            if (inMobiAdRequestStatus.getStatusCode() == InMobiAdRequestStatus.StatusCode.NO_FILL) {
                lastFailTime = System.currentTimeMillis();
            } else {
                lastFailTime = 0;
            }
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed( "", ValretixAdsError.THIRD_PARTY_ERROR, "Inmobi Video ad load failed.");
            }
        }

        @Override
        public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
            Logger.i(TAG, "InMobi video ad request success.");
        }

        @Override
        public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
            // Clears the backoff. If isReady still returns false, status stays 1 and the listener
            // hears nothing.
            lastFailTime = 0;
            if (interstitial.isReady()) {
                Logger.d(TAG, "InMobi Video AD load success.");
                status = 2;
                reportEvent(AdReporter.EventType.CACHE_READY);
                if (listener != null) {
                    listener.onAdLoaded(blockId);
                }
            } else {
                Logger.w(TAG, "InMobi Video AD load success callback but isReady return false.");
            }
        }

        @Override
        public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            Logger.d(TAG, "$InMobiVideo$ video is played, you can give out rewards.");
            rewarded = true;
            // CLOSE is reported here, at the reward callback; REWARD itself is reported on
            // dismissal.
            reportEvent(AdReporter.EventType.CLOSE);
        }

        @Override
        public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
            status = 4;
            Logger.e(TAG, "$InMobiVideo$ The video display failed.");
            if (listener != null) {
                listener.onPlayFailed(blockId);
            }
        }

        @Override
        public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
            Logger.i(TAG, "$InMobiVideo$ The ad will display video.");
        }

        @Override
        public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
            Logger.i(TAG, "$InMobiVideo$ The ad video is playing.");
            reportEvent(AdReporter.EventType.PLAY);
            if (listener != null) {
                listener.onVideoStarted(blockId, getPlatformName());
            }
        }

        @Override
        public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
            Logger.i(TAG, "$InMobiVideo$ The ad is clicked.");
            reportEvent(AdReporter.EventType.CLICK);
            if (listener != null) {
                listener.onVideoClicked(blockId);
            }
        }

        @Override
        public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
            Logger.i(TAG, "$InMobiVideo$ The ad is dismissed.");
            // A dismissal without the reward callback is an unrewarded finish, with no "08".
            status = 3;
            if (rewarded) {
                reportEvent(AdReporter.EventType.REWARD);
            }
            if (listener != null) {
                listener.onVideoFinished(blockId, rewarded);
            }
            // Reset so the next show starts unrewarded.
            rewarded = false;
        }

        @Override
        public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
            Logger.i(TAG, "$InMobiVideo$ The user left your app.");
        }
    }
}
