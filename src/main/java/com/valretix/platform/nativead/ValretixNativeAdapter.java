/*
 * Wraps the platform's own AdxNativeLoader as a NativeAdapter. The first preload creates the
 * loader with a listener that sets status to 2, 3 or 4. That listener forwards each event to the
 * adapter's current listener under the adapter's stored blockId. Later preloads reuse the same
 * loader and only ask it to load again. show, click and unbindView pass the host's bean to the
 * loader's exposure, click and close calls, and they do nothing before the first preload.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxNativeLoader;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

public class ValretixNativeAdapter extends NativeAdapter {
    public static final String NAME = "Valretix";
    public static final String VERSION = "4.2.0";
    public static final String CLASS_NAME = "com.valretix.platform.nativead.ValretixNative";

    private static final String LOG_TAG = "ValretixAds_ValretixNative";

    /**
     * preload sets this to 1 and the loader's callbacks set it to 2, 3 or 4; one value covers
     * every block id.
     */
    private int status = 0;
    private AdxNativeLoader nativeAd;
    private String blockId = "";//自有平台blockId
    private AdStatusListener listener;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    /**
     * The block id is ignored, so every id reads the same status.
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        Logger.i(LOG_TAG, "ValretixNative getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(Activity activity, String mediaId, String appKey, String pid, String blockId, AdStatusListener listener) {

        // The inner callbacks read the listener through ValretixNativeAdapter.this when they fire. A
        // later preload therefore redirects events from the loader that was created first.
        this.listener = listener;
        if (!TextUtils.isEmpty(blockId)) this.blockId = blockId;
        // Status becomes 1 on every preload, even while a load is running or an ad is ready.
        status = 1;
        Logger.i(LOG_TAG, "ValretixNative preload: " + activity + " " + mediaId + " " + appKey);
        // Only the first preload's activity, mediaId and appKey reach the loader; later preloads
        // just call loadAd on the same loader.
        if (nativeAd == null) {
            nativeAd = new AdxNativeLoader();
            nativeAd.init(activity, mediaId, appKey, new AdStatusListener() {
                // Every forwarded event uses the adapter's blockId, not the id the loader passes
                // in.
                @Override
                public void onAdShow(String blockId, String platformName) {
                    status = 3;
                    if (ValretixNativeAdapter.this.listener != null)
                        ValretixNativeAdapter.this.listener.onAdShow(ValretixNativeAdapter.this.blockId, NAME);
                }

                @Override
                public void onAdClick(String blockId) {
                    if (ValretixNativeAdapter.this.listener != null)
                        ValretixNativeAdapter.this.listener.onAdClick(ValretixNativeAdapter.this.blockId);
                }

                @Override
                public void onAdClose(String blockId) {
                    if (ValretixNativeAdapter.this.listener != null)
                        ValretixNativeAdapter.this.listener.onAdClose(ValretixNativeAdapter.this.blockId);
                }

                @Override
                public void onCacheReady(String blockId) {
                    status = 2;
                    if (ValretixNativeAdapter.this.listener != null)
                        ValretixNativeAdapter.this.listener.onCacheReady(ValretixNativeAdapter.this.blockId);
                }

                @Override
                public void onAdFailed(String blockId, ValretixAdsError error, String msg) {
                    // Any loader error is passed on as INTERNAL_ERROR, and only the loader's
                    // message (msg) is kept.
                    status = 4;
                    if (ValretixNativeAdapter.this.listener != null)
                        ValretixNativeAdapter.this.listener.onAdFailed(ValretixNativeAdapter.this.blockId, ValretixAdsError.INTERNAL_ERROR, msg);
                }
            });
            nativeAd.loadAd();
        } else {
            nativeAd.loadAd();
        }
    }



    @Override
    public void show(Activity act, NativeAdBeanPro adBean, View parentView) {
        Logger.i(LOG_TAG, "ValretixNative show: " + adBean + " " + parentView);
        // Needs a bean and a loader, so show before any preload does nothing and reports nothing.
        if (null != adBean && nativeAd!=null) {
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                    .setEventType(AdReporter.EventType.SDK_SHOW)
                    .setDspId(NAME)
                    .setDspVersion(VERSION)
                    .setBlockId(blockId);
            AdReporter.getInstance().reportNative(reportEvent);
            // Only SDK_SHOW is reported here; status turns to 3 only when the loader calls
            // onAdShow.
            nativeAd.onAdExposure(adBean);
        }
    }

    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "ValretixNative click: " + adBean + " " + parentView);
        if (null != adBean && nativeAd!=null) {
            // Unlike show, no report is sent here and the status does not change.
            nativeAd.onAdClick(adBean);
        }
    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "ValretixNative unbindView: " + adBean + " " + parentView);
        if (null != adBean && nativeAd!=null) {
            // The bean is handed to the loader's close call, and the status is left as it was.
            nativeAd.onAdClose(adBean);
        }
    }

}
