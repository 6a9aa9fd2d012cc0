/*
 * Loads one Toutiao feed ad and lets the host show it in its own view. preload stores the
 * listener, starts the SDK when needed and calls loadFeedAd on the activity's UI thread. The load
 * callbacks either keep the ad in ttFeedAd, put a bean with its title into NativeCacheManager and
 * move status from 1 to 2, or move status to 4 on error. show then binds that stored ad to the
 * host view, so it needs a finished load first. status, listener and ttFeedAd are shared by every
 * call on one adapter, and each new load overwrites them.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.TTFeedAd;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;
import com.valretix.core.SdkContext;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.toutiao.AdLoadListener;
import com.valretix.platform.toutiao.AdSlotBuilder;
import com.valretix.platform.toutiao.ToutiaoPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter that keeps the loaded ad as a plain Object and casts it to TTFeedAd for its title on
 * load and to register the host's view in show; the SDK's show and click callbacks go to the
 * listener.
 */
public class ToutiaoNativeAdapter extends NativeAdapter {

    private static final String LOG_TAG = "ValretixAds_" + ToutiaoNativeAdapter.class.getSimpleName();
    /**
     * Load state read by getStatusCode: 0 before any load, 1 while loading, 2 once an ad is held,
     * 4 after a failed load; this adapter never sets 3.
     */
    private int status = 0;
    private AdStatusListener listener;
    /**
     * Stays null until the first successful load, and is cast to TTFeedAd wherever it is used.
     */
    private Object ttFeedAd;

    @Override
    public String getPlatformName() {
        return "Toutiao";
    }

    /**
     * The block id is ignored, so one status covers the whole adapter whatever id is asked about.
     */
    @Override
    public int getStatusCode(String blockId) {
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appId, final String ttBlockId, String appSecret, final String ourBlockId, AdStatusListener listener) {
        // The listener is replaced even when the checks below end the call, so a skipped preload
        // still redirects later callbacks from a load that is already running.
        this.listener = listener;
        // A load in flight (1) or an ad already held (2) makes this a no-op, so only states 0 and
        // 4 start a new load; for example, two preloads in a row give one load.
        if (TextUtils.isEmpty(ttBlockId) || status == 1 || status == 2) {
            return;
        }

        Logger.i(LOG_TAG, "ToutiaoNative preload : OurBlockId="+ourBlockId+", BlockId="+ttBlockId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The SDK is started once, with the application context and the app's name; later
                // preloads go straight to the load.
                if (!ToutiaoPlugin.getInstance().isInit()) {
                    ToutiaoPlugin.getInstance().initSDK(SdkContext.sApplicationContext, appId, AppInfoUtil.getAppName(SdkContext.sApplicationContext));
                }
                loadFeedAd(activity, ttBlockId, ourBlockId);
            }
        });

    }

    @Override
    public void show(final Activity act, NativeAdBeanPro adBean, View parentView) {
        // Only parentView is registered as clickable, and it must be a ViewGroup because the
        // registration call casts it.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(parentView);
        // The callbacks read the adapter's listener field when they fire, not at show time; this
        // local name shadows that field.
        final TTFeedAd.AdInteractionListener listener = new TTFeedAd.AdInteractionListener() {
            @Override
            public void onAdClicked(View view, TTFeedAd ttNativeAd) {
                if (ttNativeAd != null && ToutiaoNativeAdapter.this.listener != null) {
                    ToutiaoNativeAdapter.this.listener.onAdClick(adBean.ourBlockId);
                }
            }

            // A creative click is reported the same way as a plain click, so the host sees one
            // onAdClick for either.
            @Override
            public void onAdCreativeClick(View view, TTFeedAd ttNativeAd) {
                if (ttNativeAd != null && ToutiaoNativeAdapter.this.listener != null) {
                    ToutiaoNativeAdapter.this.listener.onAdClick(adBean.ourBlockId);
                }
            }

            @Override
            public void onAdShow(TTFeedAd ttNativeAd) {
                if (ttNativeAd != null && ToutiaoNativeAdapter.this.listener != null) {
                    ToutiaoNativeAdapter.this.listener.onAdShow(adBean.ourBlockId, getPlatformName());
                }
            }
        };

        // Binding runs on the UI thread and needs ttFeedAd to hold a TTFeedAd from a finished
        // load.
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((TTFeedAd) ttFeedAd).registerViewForInteraction((ViewGroup) parentView, clickViews, null, listener);
            }
        });

    }

    /**
     * Does nothing: clicks reach the listener only through the interaction listener registered in
     * show.
     */
    @Override
    public void click(View parentView, NativeAdBeanPro adBean) {

    }

    @Override
    public void unbindView(View parentView, NativeAdBeanPro adBean) {

    }

    private void loadFeedAd(Context ctx, String blockId, final String ourBlockId) {
        // Set before the request, so a preload made while the request runs is turned away by the
        // check in preload.
        status = 1;
        // Asks for a single ad with a 640x320 image, deep-link support and an empty user id;
        // onFeedAdLoad reads only the first item.
        AdSlotBuilder adSlotBuilder = new AdSlotBuilder()
                .setCodeId(blockId)
                .setImageAcceptedSize(640, 320)
                .setAdCount(1)
                .setSupportDeepLink(true)
                .setUserID("");
        ToutiaoPlugin.getInstance().loadAd(ctx, ToutiaoPlugin.AD_TYPE_FEED, adSlotBuilder, new AdLoadListener.FeedLoadListener() {
            @Override
            public void onError(int code, String message) {
                Logger.d(LOG_TAG, "error : " + code + " "+message);
                // Set before the listener runs, so a preload from onAdFailed starts a new load.
                status = 4;
                if (listener != null) {
                    listener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, message);
                }
            }

            @Override
            public void onFeedAdLoad(List<Object> ads) {
                Logger.d(LOG_TAG, "cache ready");

                // On success a PLAY event is reported through reportSplash with a fixed dsp
                // version string, before the bean is cached.
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent()
                        .setEventType(AdReporter.EventType.PLAY)
                        .setBlockId(ourBlockId)
                        .setDspId("Toutiao")
                        .setDspVersion("1.9.3.2");
                AdReporter.getInstance().reportSplash(reportEvent);

                NativeAdBeanPro bean = new NativeAdBeanPro();
                bean.platformName = getPlatformName();
                bean.ourBlockId = ourBlockId;
                // Only the title is copied into the cached bean; show works from ttFeedAd itself,
                // not from this bean.
                bean.title = ((TTFeedAd) ads.get(0)).getTitle();
                NativeCacheManager.getInstance().putNativeCache(bean);
                // Only the first ad is kept. It and the status are set before onCacheReady, so
                // the listener may show the ad at once.
                ttFeedAd = ads.get(0);
                Logger.e(LOG_TAG, "" + ttFeedAd.toString());
                status = 2;
                if (listener != null) {
                    listener.onCacheReady(ourBlockId);
                }
            }

        });
    }

}
