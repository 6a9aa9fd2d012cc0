/*
 * Adapts the Mintegral interstitial SDK to the adapter contract. preload confirms the SDK class
 * loads and that all four ids are non-empty, then records them and reports CACHE_START. On the UI
 * thread it initializes the SDK once per process and asks a lazily built handler to preload. The
 * handler's listener turns SDK callbacks into status codes, report events and AdStatusListener
 * calls. show plays an ad only once status has reached 2, so preload must come first.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.mintegral.msdk.MIntegralSDK;
import com.mintegral.msdk.out.InterstitialListener;
import com.mintegral.msdk.out.MIntegralSDKFactory;
import com.mintegral.msdk.out.MTGInterstitialHandler;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Status is 0 before any preload, 1 while a load is pending, 2 after load success, 3 after a show
 * succeeds and 4 after a load or show failure. Closing the ad leaves status at 3, so show plays
 * nothing more until another preload succeeds.
 */
public class MobvistaInterstitial extends BaseInterstitialAdapter {
    /**
     * DSP name
     */
    public static final String NAME = "Mobvista";

    /**
     * DSP version
     */
    public static final String VERSION = "9.0.1";
    /**
     * Tag for debugging
     */
    private static final String TAG = "ValretixAds_MobvistaInterstitial";
    /**
     * Class name
     */
    public static final String CLASS_NAME = "com.mintegral.msdk.MIntegralSDK";
    // Objects : Status
    private int status = 0;
    // Objects : Listener
    private AdStatusListener listener;
    // Others
    private MTGInterstitialHandler handler = null;
    /**
     * Read only when the handler is first built, so a later preload with another unitId updates
     * this field while the existing handler keeps the unit it was built with.
     */
    private String unitId = "";
    /**
     * Block id attached to every report and callback, read at the moment each event fires rather
     * than when it was requested.
     */
    private String blockId = "";
    /**
     * If the SDK class cannot be loaded, this returns without calling callback. Any empty id fails
     * at once through callback with INTERNAL_ERROR and leaves the stored fields and status
     * unchanged.
     */
    @Override
    public void preload(final Activity activity, final String appKey, String unitId, final String appId, final String ourBlockId, AdStatusListener callback) {
        try {
            Class<?> sdkClass = Class.forName(CLASS_NAME);
            if (null == sdkClass) {
                return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(appKey) || TextUtils.isEmpty(appId) || TextUtils.isEmpty(ourBlockId) || TextUtils.isEmpty( unitId)) {
            Logger.w(TAG, "Illegal params!");
            if (null != callback) {
                callback.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "Illegal params");
            }
            return;
        }

        this.blockId = ourBlockId;
        this.listener = callback;
        this.unitId = unitId;

        Logger.i(TAG, "Mobvista preload: "+unitId+"   "+ourBlockId);
        // Reported after blockId is stored, so CACHE_START carries this preload's block id.
        reportEvent(AdReporter.EventType.CACHE_START);
        // Status becomes 1 on the caller's thread, before the posted UI-thread work has run.
        this.status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The process-wide flag is set before init runs, so init is attempted at most once
                // across all instances, even if it throws.
                if (!ValretixAdsConfig.mobvistaStatus) {
                    ValretixAdsConfig.mobvistaStatus = true;
                    MIntegralSDK sdk = MIntegralSDKFactory.getMIntegralSDK();
                    Map<String, String> map = sdk.getMTGConfigurationMap(appId, appKey);
                    sdk.init(map, activity.getApplication());
                }

                // Built on the first preload only; later preloads reuse the same handler and its
                // listener.
                if (handler == null) {
                    createHandler(activity);
                }
                handler.preload();
            }
        });
    }

    /**
     * Must run after unitId is stored, because unitId is copied into the handler's config map. The
     * callbacks read blockId when they fire, so a later show() with a new ourBlockId changes the
     * id they report.
     */
    private void createHandler(Activity activity) {
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("unit_id", unitId);
        handler = new MTGInterstitialHandler(activity, resultMap);

        handler.setInterstitialListener(new InterstitialListener() {
            @Override
            public void onInterstitialLoadSuccess() {
                Logger.d(TAG, "onInterstitialLoadSuccess");
                // Only this callback sets status 2, the one state in which show() plays the ad.
                status = 2;

                reportEvent(AdReporter.EventType.CACHE_READY);

                if (null != listener) {
                    listener.onCacheReady(blockId);
                }
            }

            @Override
            public void onInterstitialLoadFail(String msg) {
                Logger.d(TAG, "onInterstitialLoadFail: " + msg);
                status = 4;

                if (null != listener) {
                    listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, msg);
                }
            }

            @Override
            public void onInterstitialShowSuccess() {
                Logger.d(TAG, "onInterstitialShowSuccess");
                status = 3;
                reportEvent(AdReporter.EventType.PLAY);
                if (null != listener) {
                    listener.onAdShow(blockId, NAME);
                }
            }

            @Override
            public void onInterstitialShowFail(String msg) {
                Logger.d(TAG, "onInterstitialShowFail: " + msg);
                // A show failure uses the same code 4 as a load failure, so getStatusCode cannot
                // tell the two apart.
                status = 4;

                if (null != listener) {
                    listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, msg);
                }
            }

            @Override
            public void onInterstitialClosed() {
                Logger.d(TAG, "onInterstitialClosed");
                reportEvent(AdReporter.EventType.CLOSE);
                if (null != listener) {
                    listener.onAdClose(blockId);
                }
            }

            @Override
            public void onInterstitialAdClick() {
                Logger.d(TAG, "onInterstitialAdClick");
                reportEvent(AdReporter.EventType.CLICK);
                if (null != listener) {
                    listener.onAdClick(blockId);
                }
            }
        });
    }

    /**
     * Does nothing when there is no handler or status is not 2, and calls back nothing, so callers
     * learn readiness only through onCacheReady or getStatusCode. The check runs when the UI
     * thread executes the runnable.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(TAG, "Mobvista showAd: " + ourBlockId);
        // An empty ourBlockId keeps the id from preload or from an earlier show.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (handler != null && status == 2) {
                    reportEvent(AdReporter.EventType.SDK_SHOW);
                    handler.show();
                }
            }
        });
    }

    /**
     * thirdBlockId is ignored; one status field covers this adapter's single handler.
     */
    @Override
    public int getStatusCode(String thirdBlockId) {
        return status;
    }

    /**
     * Builds a fresh event on each call using the current blockId; every report from this class
     * passes through here.
     */
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);
        AdReporter.getInstance().reportInterstitial(event);
    }

}
