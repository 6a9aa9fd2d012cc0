package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Adapter over the GDT native ad. Each preload loads one ad, turns it into a NativeAdBeanPro in
 * NativeCacheManager and keeps the GDT ad behind that bean for the exposure and click calls.
 */
public class GdtNativePlatform extends NativeAdapter {
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    private static final String LOG_TAG = "ValretixAds_GdtNative";

    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private AdStatusListener listener;
    private final Map<NativeAdBeanPro, NativeADDataRef> adRefs =
            Collections.synchronizedMap(new HashMap<NativeAdBeanPro, NativeADDataRef>());

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Logger.i(LOG_TAG, "GdtNative getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String thirdBlockId, String appSecret,
                        final String ourBlockId, AdStatusListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "GDT SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "GDT SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        if (activity == null) {
            status = 4;
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param activity can not be null.");
            }
            return;
        }
        Logger.i(LOG_TAG, "GdtNative preload: " + appKey + " " + thirdBlockId + " " + ourBlockId);
        reportEvent("03", ourBlockId);
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new NativeAD(activity, appKey, thirdBlockId, new LoadListener(ourBlockId)).loadAD(1);
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBean, View parentView) {
        Logger.i(LOG_TAG, "GdtNative show: " + adBean + " " + parentView);
        NativeADDataRef ref = adBean == null ? null : adRefs.get(adBean);
        if (ref != null) {
            reportEvent("14", adBean.ourBlockId);
            ref.onExposured(parentView);
            status = 3;
            reportEvent("05", adBean.ourBlockId);
            if (listener != null) {
                listener.onAdShow(adBean.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "GdtNative click: " + adBean + " " + parentView);
        NativeADDataRef ref = adBean == null ? null : adRefs.get(adBean);
        if (ref != null) {
            reportEvent("06", adBean.ourBlockId);
            ref.onClicked(parentView);
            if (listener != null) {
                listener.onAdClick(adBean.ourBlockId);
            }
        }
    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "GdtNative unbindView: " + adBean + " " + parentView);
        if (adBean != null && adRefs.remove(adBean) != null) {
            reportEvent("07", adBean.ourBlockId);
            if (listener != null) {
                listener.onAdClose(adBean.ourBlockId);
            }
        }
    }

    private void reportEvent(String eventType, String ourBlockId) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setBlockId(ourBlockId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportNative(event);
    }

    private void onFailed(String ourBlockId, String msg) {
        Logger.w(LOG_TAG, "GdtNative load failed: " + msg);
        status = 4;
        if (listener != null) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, msg);
        }
    }

    /**
     * The load of one preload, for the block it was made for.
     */
    private class LoadListener implements NativeAD.NativeAdListener {
        private final String ourBlockId;

        LoadListener(String ourBlockId) {
            this.ourBlockId = ourBlockId;
        }

        @Override
        public void onADLoaded(List<NativeADDataRef> ads) {
            if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                onFailed(ourBlockId, "GDT returned no ad.");
                return;
            }
            NativeADDataRef ref = ads.get(0);
            NativeAdBeanPro bean = new NativeAdBeanPro();
            bean.platformName = NAME;
            bean.ourBlockId = ourBlockId;
            bean.title = ref.getTitle();
            bean.desc = ref.getDesc();
            bean.iconUrl = ref.getIconUrl();
            bean.imageUrl = new ArrayList<>();
            bean.imageUrl.add(ref.getImgUrl());
            bean.score = ref.getAPPScore();
            bean.actionText = ref.isAPP() ? "免费下载" : "立即打开";
            adRefs.put(bean, ref);
            NativeCacheManager.getInstance().putNativeCache(bean);
            status = 2;
            reportEvent("04", ourBlockId);
            if (listener != null) {
                listener.onCacheReady(ourBlockId);
            }
        }

        @Override
        public void onNoAD(AdError adError) {
            onFailed(ourBlockId, adError.getErrorCode() + " " + adError.getErrorMsg());
        }

        @Override
        public void onADError(NativeADDataRef ref, AdError adError) {
            onFailed(ourBlockId, adError.getErrorCode() + " " + adError.getErrorMsg());
        }

        @Override
        public void onADStatusChanged(NativeADDataRef ref) {
            Logger.v(LOG_TAG, "onADStatusChanged");
        }
    }
}
