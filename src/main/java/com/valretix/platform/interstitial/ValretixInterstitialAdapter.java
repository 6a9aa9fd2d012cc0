/*
 * Adapts AdDownloader to the interstitial adapter contract. The first preload initialises the
 * downloader with a listener that updates status and passes events on to the saved
 * AdStatusListener. Every preload sets status to 1 and asks the downloader to load. show displays
 * the cached ad only when status is 2 and the downloader holds ad info, and it reports SDK_SHOW
 * first. The downloader callbacks move status to 2 ready, 3 closed or 4 failed.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adx.AdDownloader;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

public class ValretixInterstitialAdapter extends BaseInterstitialAdapter {

    public static final String NAME = "Valretix";
    public static final String VERSION = "4.2.0";
    public static final String CLASS_NAME = "com.valretix.platform.interstitial.ValretixInterstitial";
    private static final String LOG_TAG = "ValretixAds_ValretixInterstitial";

    private AdDownloader adxManager;
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    /**
     * The platform block id used in callbacks and reports. preload and show update it only with
     * non-empty values.
     */
    private String blockId = "";
    /**
     * The placement passed to adxManager.show. preload's placementId sets it, and show's
     * thirdBlockId overrides it.
     */
    private String placementId = "";


    public ValretixInterstitialAdapter() {
    }

    /**
     * Empty or null arguments leave the previous listener, placementId and blockId in place.
     * activity must be non-null on the first call, because its application context is handed to
     * init.
     */
    @Override
    public void preload(Activity activity, String appKey, String placementId, String appSecret, String blockId,
                        AdStatusListener listener) {
        if (listener != null) {
            this.listener = listener;
        }
        if (!TextUtils.isEmpty(placementId)) {
            this.placementId = placementId;
        }
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }

        Logger.i(LOG_TAG, "ValretixInterstitial preload: " + appKey + " " + placementId + " " + blockId);
        // No check of the current status is made: each call sets 1 and calls loadAd, even when an
        // ad is already ready.
        status = 1;

        // init runs only on this instance's first preload; later preloads just call loadAd. The
        // listener given to init keeps reading the instance's current fields.
        if (adxManager == null) {
            adxManager = AdDownloader.getInstance();
            // These callbacks pass this.blockId as preload or the last show set it.
            adxManager.init(activity.getApplicationContext(), appKey, new AdStatusListener() {
                @Override
                public void onAdShow(String ourBlockId, String platformName) {
                    Logger.d(LOG_TAG, "onAdShow");
                    if (ValretixInterstitialAdapter.this.listener != null) {
                        ValretixInterstitialAdapter.this.listener.onAdShow(ValretixInterstitialAdapter.this.blockId, NAME);
                    }
                }

                @Override
                public void onAdClick(String ourBlockId) {
                    Logger.d(LOG_TAG, "onAdClick");
                    if (ValretixInterstitialAdapter.this.listener != null) {
                        ValretixInterstitialAdapter.this.listener.onAdClick(ValretixInterstitialAdapter.this.blockId);
                    }
                }

                @Override
                public void onAdClose(String ourBlockId) {
                    Logger.d(LOG_TAG, "onAdClose");
                    // Status 3 is set before the listener is told, so getStatusCode inside
                    // onAdClose already reports closed.
                    status = 3;
                    if (ValretixInterstitialAdapter.this.listener != null) {
                        ValretixInterstitialAdapter.this.listener.onAdClose(ValretixInterstitialAdapter.this.blockId);
                    }
                }

                @Override
                public void onAdFailed(String ourBlockId, ValretixAdsError error, String message) {
                    Logger.d(LOG_TAG, "onAdFailed: " + message);
                    status = 4;
                    if (ValretixInterstitialAdapter.this.listener != null) {
                        // Every downloader error is passed on as INTERNAL_ERROR; only the message
                        // is kept.
                        ValretixInterstitialAdapter.this.listener.onAdFailed(ValretixInterstitialAdapter.this.blockId, ValretixAdsError.INTERNAL_ERROR, message);
                    }
                }

                @Override
                public void onCacheReady(String ourBlockId) {
                    Logger.d(LOG_TAG, "onCacheReady");
                    status = 2;
                    if (ValretixInterstitialAdapter.this.listener != null) {
                        ValretixInterstitialAdapter.this.listener.onCacheReady(ValretixInterstitialAdapter.this.blockId);
                    }
                }
            });
            adxManager.loadAd();
        } else {
            adxManager.loadAd();
        }
    }

    /**
     * Both ids are stored first, even when nothing is shown. Display happens only when an ad is
     * ready and cached; otherwise the call returns with no report and no callback.
     */
    @Override
    public void show(Activity activity, String thirdBlockId, String blockId) {

        Logger.i(LOG_TAG, "ValretixInterstitial show: " + thirdBlockId + " " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        // A non-empty thirdBlockId replaces the placement id passed to adxManager.show.
        if (!TextUtils.isEmpty(thirdBlockId)) {
            this.placementId = thirdBlockId;
        }

        if (status == 2 && adxManager.getAdInfoCache() != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW)
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(ValretixInterstitialAdapter.this.blockId);
                    AdReporter.getInstance().reportInterstitial(reportEvent);

                    // placementId is read when the task runs, so it holds the value set by this
                    // show or by any later one.
                    adxManager.show(activity, placementId);
                }
            });
        }
    }

    /**
     * Returns the single status field; thirdBlockId is ignored.
     */
    @Override
    public int getStatusCode(String thirdBlockId) {
        Logger.i(LOG_TAG, "ValretixInterstitial getStatusCode: " + status);
        return status;
    }
}
