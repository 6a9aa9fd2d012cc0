/*
 * Runs the common flow of every native platform that gets one ad per load. Preload checks by
 * reflection that the SDK class exists, checks the arguments, reports CACHE_START, marks the
 * status loading and runs the subclass's load on the UI thread. The subclass's listener answers
 * with adLoaded, which stores the SDK ad behind a new bean, caches the bean and marks it ready, or
 * with adFailed. Show, click and unbindView look the bean up in the same map to reach the SDK ad;
 * each sends its report and listener callback only when the bean is found. The status and the
 * listener are single fields, shared by every block this platform loads.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * A native platform whose SDK hands out one ad object per load (GDT, InMobi). This class keeps the
 * status, the reports, the listener calls and the SDK ad behind each NativeAdBeanPro it put into
 * NativeCacheManager; a platform loads its SDK's ad, turns it into a bean (adLoaded) and makes the
 * SDK's own exposure, click and release calls.
 *
 * @param <T> the SDK's ad
 */
public abstract class SdkNativePlatform<T> extends NativeAdapter {

    private final String name;
    private final String version;
    private final String className;
    private final String sdkName;
    private final String logTag;

    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private AdStatusListener listener;
    /**
     * Filled by adLoaded, read by show and click, and emptied only by unbindView, so an SDK ad
     * stays here until the host unbinds its bean.
     */
    private final Map<NativeAdBeanPro, T> ads = Collections.synchronizedMap(new HashMap<NativeAdBeanPro, T>());

    /**
     * @param sdkName the SDK as named in "... SDK is not found."
     */
    protected SdkNativePlatform(String name, String version, String className, String logTag, String sdkName) {
        this.name = name;
        this.version = version;
        this.className = className;
        this.logTag = logTag;
        this.sdkName = sdkName;
    }

    /** Why the third-party block id cannot be loaded, or null where it can. */
    protected String checkBlockId(String thirdBlockId) {
        return null;
    }

    /** On the UI thread: loads one SDK ad; its listener calls adLoaded or adFailed for our block id. */
    protected abstract void load(Activity activity, String appKey, String thirdBlockId, String ourBlockId);

    /** Whether the ad can be shown in this view. */
    protected boolean canShowIn(View parentView) {
        return true;
    }

    /** Tells the SDK that its ad is shown in this view. */
    protected abstract void exposeAd(T ad, View parentView);

    /** Tells the SDK that its ad is clicked. */
    protected abstract void clickAd(T ad, View parentView);

    /** Frees the SDK's ad once the host lets go of it; nothing by default. */
    protected void releaseAd(T ad) {
    }

    @Override
    public String getPlatformName() {
        return name;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is not used: the answer is the state left by the latest preload, load result
        // or show on this platform, whichever block it was for.
        Logger.i(logTag, name + " native getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String thirdBlockId, String appSecret,
                        final String ourBlockId, AdStatusListener listener) {
        try {
            // A missing SDK class is caught here before any state changes. The listener given to
            // this call is told directly, as the stored one is not yet replaced.
            Class.forName(className);
        } catch (Exception e) {
            Logger.e(logTag, sdkName + " SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, sdkName + " SDK is not found.");
            }
            return;
        }
        // Stored before the argument checks, so that adFailed can reach this call's listener.
        this.listener = listener;
        String badId = checkBlockId(thirdBlockId);
        if (badId != null) {
            adFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, badId);
            return;
        }
        if (activity == null) {
            adFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param activity can not be null.");
            return;
        }
        Logger.i(logTag, name + " native preload: " + appKey + " " + thirdBlockId + " " + ourBlockId);
        reportEvent(AdReporter.EventType.CACHE_START, ourBlockId);
        // Marked loading before the load is posted, so a status query right after preload already
        // sees 1.
        status = 1;
        // runOnUiThread runs load at once when called on the UI thread and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity, appKey, thirdBlockId, ourBlockId);
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBean, View parentView) {
        Logger.i(logTag, name + " native show: " + adBean + " " + parentView);
        T ad = adBean == null ? null : ads.get(adBean);
        // An unknown bean, or a view the platform rejects, leaves the status and the reports
        // untouched.
        if (ad != null && canShowIn(parentView)) {
            reportEvent(AdReporter.EventType.SDK_SHOW, adBean.ourBlockId);
            exposeAd(ad, parentView);
            status = 3;
            reportEvent(AdReporter.EventType.PLAY, adBean.ourBlockId);
            if (listener != null) {
                listener.onAdShow(adBean.ourBlockId, name);
            }
        }
    }

    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {
        Logger.i(logTag, name + " native click: " + adBean + " " + parentView);
        T ad = adBean == null ? null : ads.get(adBean);
        if (ad != null) {
            reportEvent(AdReporter.EventType.CLICK, adBean.ourBlockId);
            clickAd(ad, parentView);
            if (listener != null) {
                listener.onAdClick(adBean.ourBlockId);
            }
        }
    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {
        Logger.i(logTag, name + " native unbindView: " + adBean + " " + parentView);
        // remove is used rather than get, so the SDK ad is released and CLOSE is sent only once; a
        // second unbind of the bean finds nothing.
        T ad = adBean == null ? null : ads.remove(adBean);
        if (ad != null) {
            releaseAd(ad);
            reportEvent(AdReporter.EventType.CLOSE, adBean.ourBlockId);
            if (listener != null) {
                listener.onAdClose(adBean.ourBlockId);
            }
        }
    }

    private void reportEvent(String eventType, String ourBlockId) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setBlockId(ourBlockId).setDspId(name).setDspVersion(version);
        AdReporter.getInstance().reportNative(event);
    }

    /** The SDK's ad is loaded: keeps it behind the bean, caches the bean and tells the listener. */
    protected void adLoaded(String ourBlockId, NativeAdBeanPro bean, T ad) {
        bean.platformName = name;
        bean.ourBlockId = ourBlockId;
        // The bean goes into the map before it enters the cache, so a host that takes it from the
        // cache can already show it.
        ads.put(bean, ad);
        NativeCacheManager.getInstance().putNativeCache(bean);
        status = 2;
        reportEvent(AdReporter.EventType.CACHE_READY, ourBlockId);
        if (listener != null) {
            listener.onCacheReady(ourBlockId);
        }
    }

    protected void adFailed(String ourBlockId, ValretixAdsError error, String msg) {
        Logger.w(logTag, name + " native load failed: " + msg);
        // No report is sent for a failure, only the status and the listener.
        status = 4;
        if (listener != null) {
            listener.onAdFailed(ourBlockId, error, msg);
        }
    }
}
