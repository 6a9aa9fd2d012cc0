/*
 * Fits the Uniplay native SDK, reached through the shared UniplayNativeManager, to the
 * NativeAdapter calls. preload checks that the SDK class was found, reports CACHE_START, sets
 * status 1 and queues the block with the manager. The manager's callbacks set status 2 or 4, send
 * a report and forward the event to the listener. show and click report their own events and pass
 * adBean.clickUrl, which holds the ad's index as text, on to the manager. The listener and blockId
 * fields are overwritten by each preload, and every callback reads them when it fires.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.ResourceUtils;
import com.valretix.core.bean.TouchInfo;
import com.valretix.listener.AdStatusListener;

public class UniplayNativeAdapter extends NativeAdapter {
    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";
    /**
     * The constructor probes this name to tell whether the Uniplay SDK is on the classpath.
     */
    public static final String CLASS_NAME = "com.uniplay.adsdk.AdNative";

    private static final String LOG_TAG = "ValretixAds_" + NAME + "Native";
    /**
     * 0 at start, 1 while queued or loading, 2 when the manager reports a cached ad, 3 after show,
     * 4 after a failure.
     */
    private int status = 0;
    private AdStatusListener listener;
    /**
     * Starts empty and keeps the last non-empty block id given to preload; the reports and click
     * use it.
     */
    private String blockId = "";
    private boolean uniplayAvailable;

    public UniplayNativeAdapter() {
        // Class.forName throws when the class is missing, and the catch turns that into
        // uniplayAvailable false, so every later preload fails at once.
        try {
            Class<?> classType = Class.forName(CLASS_NAME);
            uniplayAvailable = classType != null;
        } catch (Exception e) {
            uniplayAvailable = false;
            Logger.w(LOG_TAG, NAME + " native ads is unusable, error message is " + e.getMessage());
        }
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * Like the status field itself, the answer is the same for every block id.
     */
    @Override
    public int getStatusCode(String blockId) {
        Logger.i(LOG_TAG, "getStatusCode:" + status);
        return status;
    }

    @Override
    public void preload(Activity act, String mediaId, String appKey, String pid, String blockId, AdStatusListener listener) {
        // Without the SDK, the failure goes straight to the given listener, which is not stored,
        // so no later callback reaches it.
        if (!uniplayAvailable) {
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, "Third party SDK is unusable.");
            }
            return;
        }

        this.listener = listener;
        // An empty block id keeps the previous one, so reports and clicks go out under the last
        // non-empty id.
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }

        Logger.i(LOG_TAG, NAME + "_Native preload: " + appKey + " " + blockId);

        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                .setEventType(AdReporter.EventType.CACHE_START)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(this.blockId);
        AdReporter.getInstance().reportNative(reportEvent);

        status = 1;
        // appKey is passed as the manager's url argument, and the manager hands it to
        // AdNative.init before loading this block.
        UniplayNativeManager.getInstance().init(act, appKey, this.blockId, new AdStatusListener() {

            // The manager calls only onCacheReady and onAdFailed, so the show, click and close
            // callbacks here stay empty.
            @Override
            public void onAdShow(String ourBlockId, String platformName) {

            }

            @Override
            public void onAdClick(String ourBlockId) {
            }

            @Override
            public void onAdFailed(String ourBlockId, ValretixAdsError error, String msg) {
                Logger.d(LOG_TAG, "onAdFailed:" + ourBlockId);
                // Status moves to 4 first, so getStatusCode already reads 4 inside the forwarded
                // callback.
                status = 4;
                if (UniplayNativeAdapter.this.listener != null) {
                    UniplayNativeAdapter.this.listener.onAdFailed(ourBlockId, error, msg);
                }
            }

            @Override
            public void onAdClose(String ourBlockId) {

            }

            @Override
            public void onCacheReady(String ourBlockId) {
                Logger.d(LOG_TAG, "onCacheReady:" + ourBlockId);
                status = 2;

                // The report uses the adapter's stored blockId, while the listener gets the id the
                // manager passes in; the two differ only if another preload changed blockId in the
                // meantime.
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.CACHE_READY)
                        .setDspId(NAME)
                        .setDspVersion(VERSION)
                        .setBlockId(UniplayNativeAdapter.this.blockId);
                AdReporter.getInstance().reportNative(reportEvent);


                if (UniplayNativeAdapter.this.listener != null) {
                    UniplayNativeAdapter.this.listener.onCacheReady(ourBlockId);
                }
            }
        });
    }

    @Override
    public void show(Activity act, NativeAdBeanPro adBean, View parentView) {
        Logger.i(LOG_TAG, "show: " + parentView);

        // A null activity, bean or view makes show do nothing: no report, no status change and no
        // callback.
        if (act != null && adBean != null && parentView != null) {
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.SDK_SHOW)
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(blockId);
            AdReporter.getInstance().reportNative(reportEvent);
            // One show reports both SDK_SHOW and PLAY, and status becomes 3 before the manager
            // displays the ad.
            status=3;
            AdReporter.ReportEvent showEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.PLAY)
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(blockId);
            AdReporter.getInstance().reportNative(showEvent);
            // clickUrl holds the ad's index as text, set by the manager when the ad arrived; the
            // manager parses it back to an int.
            UniplayNativeManager.getInstance().show(adBean.clickUrl);
            if (listener != null) {
                listener.onAdShow(adBean.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "click: " + parentView);
        if (parentView != null && adBean != null) {
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.CLICK)
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(blockId);
            AdReporter.getInstance().reportNative(reportEvent);

            // Touch coordinates are read from a view tag under "valretix_id_uniplay_click_position".
            // The tag is cleared after use, so a click with no new touch falls back to the call
            // without coordinates.
            int resourceId = ResourceUtils.getResourceId(parentView.getContext(), "valretix_id_uniplay_click_position", "id");
            Object touchInfoObj = parentView.getTag(resourceId);
            if (touchInfoObj != null) {
                // The tag must hold a TouchInfo, or this cast throws.
                TouchInfo touchInfo = (TouchInfo) touchInfoObj;
                UniplayNativeManager.getInstance().click(adBean.clickUrl, touchInfo);
                parentView.setTag(resourceId, null);
            } else {
                UniplayNativeManager.getInstance().click(adBean.clickUrl);
            }
            if (listener != null) {
                // show passes adBean.ourBlockId, but the click callback carries the adapter's
                // stored blockId.
                listener.onAdClick(blockId);
            }
        }
    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "unbindView: " + parentView);
    }

}
