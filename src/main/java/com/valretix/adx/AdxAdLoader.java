/*
 * A native ad loader, one instance per block, built on BaseAdxAd. onReady turns the loaded AdInfo
 * into a NativeAdBeanPro, keeps the AdInfo in adInfos under its ad id, and hands the bean to
 * NativeCacheManager. The host later passes the bean back to onAdExposure, onAdClick and
 * onAdClose, which look the AdInfo up by the bean's adId. When the id is unknown, reporting is
 * skipped but the listener is still called. Entries are only ever added to the map here, never
 * removed.
 */
package com.valretix.adx;

import android.app.Activity;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The SDK's own native ad for one block: a load puts a NativeAdBeanPro (platform "Valretix",
 * local icon and image paths, the target URL as clickUrl) into NativeCacheManager under the block
 * id given to init, then calls onCacheReady with that id.
 */
public class AdxAdLoader extends BaseAdxAd {

    private static final String TAG = "ValretixAds_AdxAdLoader";

    /**
     * Used for landing pages when onAdClick gets a null activity; it is held strongly for as long
     * as the loader.
     */
    private Activity activity;
    private AdStatusListener listener;
    /** The loaded ads, by ad id. */
    private final Map<String, AdData.AdInfo> adInfos = new HashMap<>();

    public AdxAdLoader() {
        super(5);
    }

    public void init(Activity activity, String appKey, String blockId, AdStatusListener listener) {
        Logger.i(TAG, "init: " + appKey + " " + blockId);
        this.activity = activity;
        this.listener = listener;
        setUp(activity, appKey, blockId);
    }

    @Override
    protected void onReady(AdData.AdInfo adInfo) {
        AdData.BasicInfo basicInfo = adInfo.getBasicInfo();
        NativeAdBeanPro bean = new NativeAdBeanPro();
        bean.platformName = PLATFORM_NAME;
        // This is the inherited blockId, not the ad's pBlockId, so the bean and the cache key use
        // the id given to init.
        bean.ourBlockId = blockId;
        bean.adId = basicInfo.getAdId();
        bean.title = basicInfo.getTitle();
        bean.desc = basicInfo.getDesc();
        bean.iconUrl = localPath(ValretixAdsConfig.AD_NATIVE_ROOT_PATH, basicInfo.getIconUrl());
        bean.imageUrl = new ArrayList<>();
        for (String url : adInfo.getExtraInfo().getImgUrls()) {
            bean.imageUrl.add(localPath(ValretixAdsConfig.AD_NATIVE_ROOT_PATH, url));
        }
        // The target URL is passed on unchanged; only the icon and image URLs are mapped to local
        // paths.
        bean.clickUrl = basicInfo.getTargetUrl();
        synchronized (adInfos) {
            // A later ad with the same ad id replaces the earlier entry.
            adInfos.put(bean.adId, adInfo);
        }
        // The map is filled before the cache and the listener, so a host that reacts to
        // onCacheReady can already resolve the bean's AdInfo.
        NativeCacheManager.getInstance().putNativeCache(bean);
        listener.onCacheReady(blockId);
    }

    @Override
    protected void onFailed(AdData.AdInfo adInfo, String msg) {
        // Unlike AdDownloader, a failure always carries this loader's block id, even when adInfo
        // is null.
        listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, msg);
    }

    /** The ad shown: "05", the DSP's show URLs, onAdShow. */
    public void onAdExposure(NativeAdBeanPro bean) {
        AdData.AdInfo adInfo = getAdInfo(bean.adId);
        if (adInfo != null) {
            report(adInfo, bean.ourBlockId, "05", adInfo.getEventTraking().getReportDataShowUrls());
        }
        listener.onAdShow(bean.ourBlockId, PLATFORM_NAME);
    }

    /**
     * The ad clicked: "06", the DSP's click URLs, the landing opened with the activity (the one
     * given to init when null), onAdClick.
     */
    public void onAdClick(Activity activity, NativeAdBeanPro bean) {
        AdData.AdInfo adInfo = getAdInfo(bean.adId);
        if (adInfo != null) {
            // Falls back to the activity given to init when the caller passes null.
            click(activity != null ? activity : this.activity, adInfo, bean.ourBlockId);
        }
        listener.onAdClick(bean.ourBlockId);
    }

    /** The ad closed: "07", onAdClose. */
    public void onAdClose(NativeAdBeanPro bean) {
        AdData.AdInfo adInfo = getAdInfo(bean.adId);
        if (adInfo != null) {
            // A close is reported with no DSP URLs.
            report(adInfo, bean.ourBlockId, "07", null);
        }
        listener.onAdClose(bean.ourBlockId);
    }

    /** The loaded ad with this ad id, or null. */
    public AdData.AdInfo getAdInfo(String adId) {
        synchronized (adInfos) {
            return adInfos.get(adId);
        }
    }
}
