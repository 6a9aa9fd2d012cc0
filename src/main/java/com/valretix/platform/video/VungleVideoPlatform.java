/*
 * Adapts the Vungle SDK to the mediation video contract. preload stores the app and zone ids and
 * reports a cache start. It then loads at once, or first initializes the SDK on the UI thread and
 * starts the load from the init success callback. The load callback sets the status to ready or
 * error and calls the listener. show checks on the UI thread that the stored placement can play,
 * then plays it and turns the start, end and error callbacks into AdReporter events and listener
 * calls. The appId, placementId and blockId fields carry values between these calls, so show plays
 * the placement stored by an earlier preload.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

public class VungleVideoPlatform extends BaseVideoPlatform {
    public final static String NAME = "Vungle";
    public final static String CLASS_NAME = "com.vungle.warren.Vungle";
    public final static String VERSION = "6.3.18";
    private final static String TAG = "ValretixAds_" + VungleVideoPlatform.class.getSimpleName();
    /**
     * Replaced on each preload that passes the class check, and read by load and play callbacks at
     * the moment they fire.
     */
    private MediationVideoListener listener;

    // 0 idle, 1 loading, 2 ready, 3 finished, 4 error
    private int status = 0;
    private String appId = "";
    private String placementId = "";
    /**
     * Set by show but also passed by the load callbacks, so a load that finishes before the first
     * show reports an empty block id.
     */
    private String blockId = "";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        Logger.i(TAG, "Vungle getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, String appId, String zoneId,
                        String extra, final MediationVideoListener listener) {
        try {
            // When the Vungle class can't be loaded, Class.forName throws and preload returns
            // before storing the listener, reporting or loading, so the caller gets no callback.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                Logger.e(TAG, "Vungle is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        this.listener = listener;
        // An empty appId or zoneId keeps the value from an earlier preload instead of clearing it.
        if (!TextUtils.isEmpty(appId)) {
            this.appId = appId;
        }

        if (!TextUtils.isEmpty(zoneId)) {
            placementId = zoneId;
        }

        Logger.i(TAG, "Vungle preload: " + activity + " " + appId + " " + zoneId);
        reportEvent(AdReporter.EventType.CACHE_START);
        // Both branches end in loadAd with the stored placementId: directly here, or from the init
        // success callback inside initSdk.
        if (Vungle.isInitialized()) {
            loadAd(placementId);
        } else {
            initSdk(activity);
        }
    }

    private void initSdk(final Activity activity) {
        // Init runs on the UI thread with the activity's application context, and the runnable
        // reads the appId and placementId fields when it runs, not when it was posted.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
                    @Override
                    public void onSuccess() {
                        // 初始化成功，可加载广告
                        Logger.d(TAG, "init onSuccess");
                        loadAd(placementId);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Init errors are only logged: status is unchanged and the listener isn't
                        // told, so a preload whose init never succeeds yields no load result.
                        Logger.d(TAG, "Init onError : " + throwable.getMessage() + " 注：error会调用好几次但是不影响成功");
                    }

                    @Override
                    public void onAutoCacheAdAvailable(String placement) {
                        Logger.d(TAG, "onAutoCacheAdAvailable : " + placement);
                    }
                });
            }
        });
    }

    private void loadAd(final String placementId) {
        // Status becomes 1 before the initialized check, so when the SDK isn't initialized it
        // stays at loading and no callback follows.
        status = 1;
        if (Vungle.isInitialized()) {
            Logger.i(TAG, "Vungle load ad : " + placementId);
            Vungle.loadAd(placementId, new LoadAdCallback() {
                @Override
                public void onAdLoad(String placement) {
                    reportEvent(AdReporter.EventType.CACHE_READY);
                    Logger.i(TAG, "onAdLoad : " + placement);
                    status = 2;
                    if (listener != null) {
                        listener.onAdLoaded(blockId);
                    }
                }

                @Override
                public void onError(String placement, Throwable throwable) {
                    status = 4;
                    Logger.w(TAG, "Load onError : " + placement + " " + throwable.getMessage());
                    if (listener != null) {
                        listener.onAdLoadFailed(blockId, ValretixAdsError.INTERNAL_ERROR, throwable.getMessage());
                    }
                }
            });
        } else {
            Logger.w(TAG, "Vungle was not initialized");
        }
    }

    /**
     * Shared by every event in this class; it sets no block id, so the play events reported
     * through it carry only the platform name and version.
     */
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(eventType).
                setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);
    }


    @Override
    public void show(final Activity activity, String thirdBlockId, String blockId) {
        Logger.i(TAG, "Vungle show:  our block : " + blockId + " third block : " + thirdBlockId);
        // An empty blockId keeps the one from an earlier show, which later load callbacks also
        // pass to the listener.
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.i(TAG, "sdk canPlayAd");
                // When canPlayAd is false, show does nothing more: no SDK_SHOW report, no status
                // change and no listener call.
                if (Vungle.canPlayAd(placementId)) {
                    final AdConfig config = new AdConfig();

                    reportEvent(AdReporter.EventType.SDK_SHOW);
                    Logger.i(TAG, "sdk show");
                    Vungle.playAd(placementId, config, new PlayAdCallback() {
                        @Override
                        public void onAdStart(String placement) {
                            reportEvent(AdReporter.EventType.PLAY);
                            if (listener != null) {
                                listener.onVideoStarted(VungleVideoPlatform.this.blockId, NAME);
                            }
                        }

                        @Override
                        public void onAdEnd(String placement, boolean completed, boolean clicked) {
                            // Reports run in the order CLICK if clicked, then CLOSE, then REWARD
                            // if completed; for example completed=false and clicked=true gives
                            // CLICK, CLOSE and onVideoFinished(blockId, false).
                            Logger.i(TAG, "onAdEnd : " + placement + " completed?" + completed + " clicked?" + clicked);
                            status = 3;
                            if (clicked) {
                                reportEvent(AdReporter.EventType.CLICK);
                                if (listener != null) {
                                    listener.onVideoClicked(VungleVideoPlatform.this.blockId);
                                }
                            }

                            // 播放结束即完成
                            reportEvent(AdReporter.EventType.CLOSE);
                            if (completed) {
                                reportEvent(AdReporter.EventType.REWARD);
                            }
                            if (listener != null) {
                                listener.onVideoFinished(VungleVideoPlatform.this.blockId, completed);
                            }
                        }

                        @Override
                        public void onError(String placement, Throwable throwable) {
                            //直接填充成功但播放失败，需要手动将填充成功修改为播放失败
                            status = 4;
                            // A play error sends no AdReporter event; only the status and the
                            // listener are updated.
                            if (listener != null) {
                                listener.onPlayFailed(VungleVideoPlatform.this.blockId);
                            }
                        }
                    });
                }
            }
        });
    }

    @Override
    public String[] requiredPermission() {
        // Unlike the Unity adapter, this one declares internet, external storage write and network
        // state permissions.
        return new String[]{
                "android.permission.INTERNET",
                "android.permission.WRITE_EXTERNAL_STORAGE",
                "android.permission.ACCESS_NETWORK_STATE",
        };
    }
}
