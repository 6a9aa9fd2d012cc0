/*
 * Holds the state machine shared by the SDK-backed interstitials. preload checks that the SDK
 * class exists, records the listener and block id, and returns early if an ad is already loading
 * or ready; otherwise it reports the start and has the subclass load on the UI thread. The SDK
 * callbacks come back through the ad... methods, which set the status, report the event and notify
 * the listener. show also runs on the UI thread and reaches showAd only when hasAd is true and the
 * status is 2. One instance tracks one ad at a time.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * An interstitial platform over one SDK ad object with its own listener (GDT, Adview, AdMob). This
 * class keeps the status, our block id, the reports and the listener calls; a platform makes,
 * loads and shows its SDK's ad and passes the SDK's callbacks on to the ad... methods below.
 * status becomes 1 on preload, 2 on load, 3 when the ad is shown and 4 on a load error.
 */
public abstract class SdkInterstitialPlatform extends BaseInterstitialAdapter {

    /**
     * Platform name, sent as the DSP id in reports and as the instance id in onAdShow.
     */
    private final String name;
    private final String version;
    /**
     * Fully qualified SDK class name that preload probes before doing any work.
     */
    private final String className;
    private final String tag;

    /**
     * Replaced on every preload that finds the SDK class, even one skipped because an ad is
     * already loading or ready.
     */
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    /**
     * Empty until a non-empty id arrives; an empty id passed to preload or show keeps the previous
     * one.
     */
    private String blockId = "";

    protected SdkInterstitialPlatform(String name, String version, String className, String tag) {
        this.name = name;
        this.version = version;
        this.className = className;
        this.tag = tag;
    }

    /** On the UI thread: makes a new SDK ad for these ids, with a listener that calls ad..., and loads it. */
    protected abstract void load(Activity activity, String appKey, String thirdBlockId);

    /** Whether there is an SDK ad to show (asked before the status). */
    protected abstract boolean hasAd();

    /** On the UI thread: shows the loaded ad. */
    protected abstract void showAd(Activity activity);

    @Override
    public void preload(final Activity activity, final String appKey, final String thirdBlockId, String appSecret, String ourBlockId, AdStatusListener listener) {
        // If the SDK class is missing, preload returns silently and the listener is not called.
        try {
            // Class.forName throws when the SDK is absent, so the check fails before any SDK type
            // is touched.
            Class.forName(className);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.listener = listener;
        // An empty id leaves the earlier block id in place, so reports and callbacks keep their
        // key.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // A loading or ready ad is kept, so repeated preloads send no second request.
        if (status == 1 || status == 2) {
            Logger.i(tag, name + " interstitial is loading or ready. -> " + status);
            return;
        }
        Logger.i(tag, name + " interstitial preload: " + appKey + " " + thirdBlockId + " " + ourBlockId);
        // Reported before the status changes, using the block id set just above.
        reportEvent(AdReporter.EventType.CACHE_START);
        // Set before the load is posted, so a second preload arriving in between is skipped.
        status = 1;
        // load runs on the UI thread, so the SDK calls happen there whichever thread called
        // preload.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity, appKey, thirdBlockId);
            }
        });
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(tag, name + " interstitial show: " + ourBlockId);
        // As in preload, an empty id keeps the earlier key.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without a loaded ad nothing happens: no event is sent and no callback is made.
                if (hasAd() && status == 2) {
                    // Reported before the SDK show call, so it counts show requests even when the
                    // ad never displays.
                    reportEvent(AdReporter.EventType.SDK_SHOW);
                    showAd(activity);
                }
            }
        });
    }

    @Override
    public int getStatusCode(String thirdBlockId) {
        // The third-party id is ignored because one instance tracks a single ad.
        return status;
    }

    // Event codes: 03 preload, 04 cache ready, 05 shown, 06 click, 07 close, 14 show requested
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setDspId(name)
                .setDspVersion(version)
                .setBlockId(blockId);
        AdReporter.getInstance().reportInterstitial(event);
    }

    protected void adLoaded() {
        Logger.d(tag, "loaded");
        // Status 2 is what lets the next show call reach showAd.
        status = 2;
        reportEvent(AdReporter.EventType.CACHE_READY);
        if (listener != null) {
            listener.onCacheReady(blockId);
        }
    }

    protected void adFailed(String message) {
        Logger.d(tag, "load failed: " + message);
        // Status 4 lets the next preload retry; no report event is sent for a failure.
        status = 4;
        if (listener != null) {
            listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, message);
        }
    }

    protected void adShown() {
        Logger.d(tag, "shown");
        // Status 3 also reopens preload, since only 1 and 2 block it.
        status = 3;
        reportEvent(AdReporter.EventType.PLAY);
        if (listener != null) {
            listener.onAdShow(blockId, name);
        }
    }

    protected void adClicked() {
        Logger.d(tag, "clicked");
        reportEvent(AdReporter.EventType.CLICK);
        if (listener != null) {
            listener.onAdClick(blockId);
        }
    }

    /**
     * Closing leaves the status at 3, so the next preload starts a new load.
     */
    protected void adClosed() {
        Logger.d(tag, "closed");
        reportEvent(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onAdClose(blockId);
        }
    }
}
