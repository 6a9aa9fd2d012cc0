package com.valretix.platform.interstitialnative;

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
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.platform.splash2.NativeTemplate;

/**
 * Interstitial adapter that shows the own native ad (AdxAdLoader) inside the HTML template, full
 * screen over the activity. It is ready (status 2) once the cached ad and the template are both
 * in place; appSecret is the JSON {appSecret, time, htmlUrl}.
 */
public class ValretixNativeInterstitialPlatform extends BaseInterstitialAdapter implements NativeTemplate.Callback {

    private static final String LOG_TAG = "ValretixAds_ValretixNativeInterstitial";

    public static final String CLASS_NAME = "com.valretix.platform.interstitialnative.ValretixNativeInterstitialPlatform";
    public static final String NAME = "Valretix_YS";
    public static final String VERSION = "3.12.0";

    private int status = 0; // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private AdStatusListener listener;
    // our block id, the key of the listener's calls
    private String blockId = "";
    private AdxAdLoader adxAd;
    private NativeAdBeanPro nativeCache;
    private final NativeTemplate template = new NativeTemplate(LOG_TAG, "interstitial_global_config", this);

    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);
        AdReporter.getInstance().reportInterstitial(event);
    }

    @Override
    public void preload(Activity activity, String appKey, final String thirdBlockId, String appSecret, String ourBlockId,
                        AdStatusListener listener) {
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Own ads are being loaded or have been loaded.");
            return;
        }
        this.listener = listener;
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(thirdBlockId) || !template.parse(appSecret)) {
            onFailed(ValretixAdsError.INVALID_ARGUMENT, ParameterMessages.getParameterInvalidLogger("activity, appKey, thirdBlockId or appSecret"));
            return;
        }
        Logger.i(LOG_TAG, "ValretixNativeInterstitial preload: " + thirdBlockId + " " + ourBlockId);
        status = 1;
        reportEvent("03");
        template.downloadHtml();
        // The loader is set up by the first preload, for its block id; later preloads reuse it.
        if (adxAd == null) {
            adxAd = new AdxAdLoader();
            adxAd.init(activity, appKey, thirdBlockId, new AdStatusListener() {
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
                    nativeCache = NativeCacheManager.getInstance().getNativeCache(thirdBlockId, "Valretix");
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
                    template.setAd(null, thirdBlockId, bean, String.valueOf(nativeCache.score), nativeCache.actionText);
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
            listener.onCacheReady(blockId);
        }
    }

    @Override
    public void onFailed(ValretixAdsError error, String msg) {
        Logger.w(LOG_TAG, msg);
        status = 4;
        if (listener != null) {
            listener.onAdFailed(blockId, error, msg);
        }
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(LOG_TAG, "ValretixNativeInterstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // Only a ready ad is shown; otherwise nothing happens.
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
                    listener.onAdShow(blockId, NAME);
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
                    listener.onAdClick(blockId);
                }
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
                adxAd.onAdClose(shown);
                reportEvent("07");
                if (listener != null) {
                    listener.onAdClose(blockId);
                }
            }

            @Override
            public void onAdsFailure(String id, ValretixAdsError error, String msg) {
                onFailed(error, msg);
            }
        });
    }

    @Override
    public int getStatusCode(String thirdBlockId) {
        return status;
    }
}
