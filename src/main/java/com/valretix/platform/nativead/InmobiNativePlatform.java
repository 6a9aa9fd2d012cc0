package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.thirdparty.InMobiSdkManager;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Adapter over the InMobi native ad. Each preload loads a new InMobiNative, turns its image into a
 * NativeAdBeanPro in NativeCacheManager and keeps the InMobi ad behind that bean for the
 * impression, click and release calls.
 */
public class InmobiNativePlatform extends NativeAdapter {
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    private static final String LOG_TAG = "ValretixAds_InmobiNative";

    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private AdStatusListener listener;
    private final Map<NativeAdBeanPro, InMobiNative> ads =
            Collections.synchronizedMap(new HashMap<NativeAdBeanPro, InMobiNative>());

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        Logger.i(LOG_TAG, "InmobiNative getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appKey, String thirdBlockId, String appSecret,
                        final String ourBlockId, AdStatusListener listener) {
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "InMobi SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "InMobi SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        final long placementId;
        try {
            placementId = Long.valueOf(thirdBlockId);
        } catch (NumberFormatException e) {
            onFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param thirdBlockId is not a number.");
            return;
        }
        if (activity == null) {
            onFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param activity can not be null.");
            return;
        }
        Logger.i(LOG_TAG, "InmobiNative preload: " + appKey + " " + thirdBlockId + " " + ourBlockId);
        reportEvent("03", ourBlockId);
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdkManager.get().initInMobiSDK(activity, appKey);
                new InMobiNative(activity, placementId, new LoadListener(ourBlockId)).load();
            }
        });
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro adBean, View parentView) {
        Logger.i(LOG_TAG, "InmobiNative show: " + adBean + " " + parentView);
        InMobiNative ad = adBean == null ? null : ads.get(adBean);
        if (ad != null && parentView != null) {
            reportEvent("14", adBean.ourBlockId);
            // The primary view is asked for only to count the impression; the host draws the ad.
            ad.getPrimaryViewOfWidth(parentView.getContext(), null,
                    parentView instanceof ViewGroup ? (ViewGroup) parentView : null, parentView.getWidth());
            status = 3;
            reportEvent("05", adBean.ourBlockId);
            if (listener != null) {
                listener.onAdShow(adBean.ourBlockId, NAME);
            }
        }
    }

    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "InmobiNative click: " + adBean + " " + parentView);
        InMobiNative ad = adBean == null ? null : ads.get(adBean);
        if (ad != null) {
            reportEvent("06", adBean.ourBlockId);
            ad.reportAdClickAndOpenLandingPage();
            if (listener != null) {
                listener.onAdClick(adBean.ourBlockId);
            }
        }
    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {
        Logger.i(LOG_TAG, "InmobiNative unbindView: " + adBean + " " + parentView);
        InMobiNative ad = adBean == null ? null : ads.remove(adBean);
        if (ad != null) {
            ad.destroy();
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

    private void onFailed(String ourBlockId, ValretixAdsError error, String msg) {
        Logger.w(LOG_TAG, "InmobiNative load failed: " + msg);
        status = 4;
        if (listener != null) {
            listener.onAdFailed(ourBlockId, error, msg);
        }
    }

    /**
     * The load of one preload, for the block it was made for. Only the load callbacks act; the
     * impression and click are reported by show and click.
     */
    private class LoadListener implements InMobiNative.NativeAdListener {
        private final String ourBlockId;

        LoadListener(String ourBlockId) {
            this.ourBlockId = ourBlockId;
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative ad) {
            // The image URL is read from screenshots.url of the custom content.
            JSONObject content = ad.getCustomAdContent();
            JSONObject screenshots = content == null ? null : content.optJSONObject("screenshots");
            if (screenshots == null) {
                onFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "InMobi ad has no custom ad content.");
                return;
            }
            NativeAdBeanPro bean = new NativeAdBeanPro();
            bean.platformName = NAME;
            bean.ourBlockId = ourBlockId;
            bean.imageUrl = new ArrayList<>();
            bean.imageUrl.add(screenshots.optString("url"));
            ads.put(bean, ad);
            NativeCacheManager.getInstance().putNativeCache(bean);
            status = 2;
            reportEvent("04", ourBlockId);
            if (listener != null) {
                listener.onCacheReady(ourBlockId);
            }
        }

        @Override
        public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus requestStatus) {
            onFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                    requestStatus.getStatusCode() + " " + requestStatus.getMessage());
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative ad) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative ad) {
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative ad) {
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative ad) {
        }

        @Override
        public void onAdImpressed(InMobiNative ad) {
            Logger.d(LOG_TAG, "onAdImpressed");
        }

        @Override
        public void onAdClicked(InMobiNative ad) {
            Logger.d(LOG_TAG, "onAdClicked");
        }

        @Override
        public void onMediaPlaybackComplete(InMobiNative ad) {
        }

        @Override
        public void onAdStatusChanged(InMobiNative ad) {
        }

        @Override
        public void onUserSkippedMedia(InMobiNative ad) {
        }
    }
}
