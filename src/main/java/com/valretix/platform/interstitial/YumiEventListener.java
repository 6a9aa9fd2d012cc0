/*
 * Forwards YumiInterstitial's SDK events to the mediation. Each method writes the adapter's
 * statusCode field directly, reports the event under the adapter's name, version and current block
 * id, and calls the listener when one was given. The block id is read from the adapter at each
 * event, so a change made after construction shows up in later calls.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.zenrimex.android.sdk.ads.publish.b.b;

/**
 * The Yumi interstitial events, handed to the SDK by YumiInterstitial through
 * setInterstitialEventListener. Each event sets the adapter's statusCode (2 prepared, 3 exposed,
 * 4 failed), reports it and calls the listener with the adapter's current block id.
 */
public class YumiEventListener implements b {
    private static final String TAG = "ValretixAds_YumiEventListener";

    /**
     * Fixed at construction; a null listener only skips the callbacks, and reports are still sent.
     */
    private AdStatusListener listener;
    /**
     * The adapter whose statusCode this class sets and whose block id keys every report and
     * callback.
     */
    private YumiInterstitial yumi;

    public YumiEventListener(Context context, Activity activity, AdStatusListener listener, YumiInterstitial yumi) {
        this.listener = listener;
        this.yumi = yumi;
    }

    @Override
    public void onInterstitialPrepared() {
        Logger.d(TAG, "onInterstitialPrepared");
        // Set before the listener is told, so statusCode already reads 2 while onCacheReady runs.
        yumi.statusCode = 2;
        reportEvent(AdReporter.EventType.CACHE_READY);
        if (listener != null) {
            listener.onCacheReady(yumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepareFailed(String message) {
        Logger.d(TAG, "onInterstitialPrepareFailed: " + message);
        // A failure sends no report, only the status change and the callback.
        yumi.statusCode = 4;
        if (listener != null) {
            listener.onAdFailed(yumi.getOurBlockId(), ValretixAdsError.INTERNAL_ERROR, message);
        }
    }

    @Override
    public void onInterstitialExposure() {
        Logger.d(TAG, "onInterstitialExposure");
        // Exposure, not the show call, moves statusCode to 3.
        yumi.statusCode = 3;
        reportEvent(AdReporter.EventType.PLAY);
        if (listener != null) {
            listener.onAdShow(yumi.getOurBlockId(), YumiInterstitial.NAME);
        }
    }

    @Override
    public void onInterstitialClicked() {
        Logger.d(TAG, "onInterstitialClicked");
        // Click and close leave statusCode unchanged.
        reportEvent(AdReporter.EventType.CLICK);
        if (listener != null) {
            listener.onAdClick(yumi.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialClosed() {
        Logger.d(TAG, "onInterstitialClosed");
        reportEvent(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onAdClose(yumi.getOurBlockId());
        }
    }

    private void reportEvent(String eventType) {
        // The block id is read at report time, so it matches the id the listener receives for the
        // same event.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(yumi.getOurBlockId());
        AdReporter.getInstance().reportInterstitial(event);
    }
}
