package com.valretix.platform.videonative;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxAdLoader;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.valretix.listener.MediationVideoListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.splash2.NativeTemplate;
import com.valretix.platform.video.BaseVideoPlatform;

/**
 * Video adapter that plays the own native ad (AdxAdLoader) inside the HTML template, full screen
 * over the activity, for the template's time. It is ready (status 2) once the cached ad and the
 * template are both in place; extra is the JSON {appSecret, time, htmlUrl}. The template's close
 * finishes the video as complete, its skip as not complete.
 */
public class ValretixNativeVideoPlatform extends BaseVideoPlatform implements NativeTemplate.Callback {

    private static final String LOG_TAG = "ValretixAds_ValretixNativeVideo";

    public static final String CLASS_NAME = "com.valretix.platform.videonative.ValretixNativeVideoPlatform";
    public static final String NAME = "Valretix_YS";
    public static final String VERSION = "3.12.0";

    private int status = 0; // 0 idle, 1 loading, 2 ready, 3 played, 4 failed
    private MediationVideoListener listener;
    // our block id, set by show
    private String blockId = "";
    private AdxAdLoader adxAd;
    private NativeAdBeanPro nativeCache;
    private final NativeTemplate template = new NativeTemplate(LOG_TAG, "video_global_config", this);

    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return status;
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public void preload(Activity activity, String appKey, final String zoneId, String extra, MediationVideoListener listener) {
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Own ads are being loaded or have been loaded.");
            return;
        }
        this.listener = listener;
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(zoneId) || !template.parse(extra)) {
            onFailed(ValretixAdsError.INVALID_ARGUMENT, ParameterMessages.getParameterInvalidLogger("activity, appKey, zoneId or extra"));
            return;
        }
        Logger.i(LOG_TAG, "ValretixNativeVideo preload: " + zoneId);
        status = 1;
        reportEvent("03");
        template.downloadHtml();
        // The loader is set up by the first preload, for its block id; later preloads reuse it.
        if (adxAd == null) {
            adxAd = new AdxAdLoader();
            adxAd.init(activity, appKey, zoneId, new AdStatusListener() {
                @Override
                public void onAdShow(String id, String source) {
                    Logger.d(LOG_TAG, "onAdShow");
                }

                @Override
                public void onAdClick(String id) {
                    Logger.d(LOG_TAG, "onAdClick");
                }

                @Override
                public void onAdClose(String id) {
                    Logger.d(LOG_TAG, "onAdClose");
                }

                @Override
                public void onAdFailed(String id, ValretixAdsError error, String msg) {
                    onFailed(error, msg);
                }

                @Override
                public void onCacheReady(String key) {
                    nativeCache = NativeCacheManager.getInstance().getNativeCache(zoneId, "Valretix");
                    if (nativeCache == null) {
                        onFailed(ValretixAdsError.INTERNAL_ERROR, "The loaded ad is not in the native cache.");
                        return;
                    }
                    NativeAdBean bean = new NativeAdBean();
                    bean.platformName = NAME;
                    bean.ourBlockId = blockId;
                    bean.iconUrl = nativeCache.iconUrl;
                    bean.imageUrl = nativeCache.imageUrl == null || nativeCache.imageUrl.isEmpty() ? null : nativeCache.imageUrl.get(0);
                    bean.title = nativeCache.title;
                    bean.desc = nativeCache.desc;
                    template.setAd(null, zoneId, bean, String.valueOf(nativeCache.score), nativeCache.actionText);
                }
            });
        }
        adxAd.loadAd();
    }

    @Override
    public void onReady() {
        status = 2;
        reportEvent("04");
        if (listener != null) {
            listener.onAdLoaded(blockId);
        }
    }

    @Override
    public void onFailed(ValretixAdsError error, String msg) {
        Logger.w(LOG_TAG, msg);
        status = 4;
        if (listener != null) {
            listener.onAdLoadFailed(blockId, error, msg);
        }
    }

    @Override
    public void show(final Activity activity, String zoneId, String ourBlockId) {
        Logger.i(LOG_TAG, "ValretixNativeVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // Only a ready ad is played; otherwise nothing happens.
        if (status != 2) {
            return;
        }
        reportEvent("14");
        // a preload during the show may replace the field
        final NativeAdBeanPro shown = nativeCache;
        template.show(activity, blockId, new SplashAdListener() {
            @Override
            public void onAdsReady(String id) {
            }

            @Override
            public void onAdsPresent(String id) {
                status = 3;
                reportEvent("05");
                adxAd.onAdExposure(shown);
                if (listener != null) {
                    listener.onVideoStarted(blockId, NAME);
                }
            }

            @Override
            public void onAdSkip(long userTime) {
            }

            @Override
            public void onAdsClick(String id) {
                reportEvent("06");
                adxAd.onAdClick(activity, shown);
                if (listener != null) {
                    listener.onVideoClicked(blockId);
                }
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
                boolean complete = finishState == ValretixAds.FinishState.COMPLETED;
                adxAd.onAdClose(shown);
                reportEvent(complete ? "08" : "16");
                reportEvent("07");
                if (listener != null) {
                    listener.onVideoFinished(blockId, complete);
                }
            }

            @Override
            public void onAdsFailure(String id, ValretixAdsError error, String msg) {
                Logger.w(LOG_TAG, msg);
                status = 4;
                if (listener != null) {
                    listener.onPlayFailed(blockId);
                }
            }
        });
    }
}
