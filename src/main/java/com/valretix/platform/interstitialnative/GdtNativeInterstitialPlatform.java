package com.valretix.platform.interstitialnative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.platform.splash2.NativeTemplate;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Interstitial adapter that shows one GDT NativeAD item inside the HTML template, full screen
 * over the activity. It is ready (status 2) once the ad with its images and the template are both
 * in place; appSecret is the JSON {appSecret, time, htmlUrl}.
 */
public class GdtNativeInterstitialPlatform extends BaseInterstitialAdapter implements NativeAD.NativeAdListener, NativeTemplate.Callback {

    private static final String LOG_TAG = "ValretixAds_GdtNativeInterstitial";

    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";

    private int status = 0; // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private AdStatusListener listener;
    private Context context;
    // our block id, the key of the listener's calls
    private String blockId = "";
    private String thirdBlockId = "";
    private NativeAD nativeAd;
    private NativeADDataRef adDataRef;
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
    public void preload(Activity activity, String appKey, String thirdBlockId, String appSecret, String ourBlockId,
                        AdStatusListener listener) {
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Third-party ads are being loaded or have been loaded.");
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
        Logger.i(LOG_TAG, "GdtNativeInterstitial preload: " + thirdBlockId + " " + ourBlockId);
        this.context = activity.getApplicationContext();
        this.thirdBlockId = thirdBlockId;
        status = 1;
        reportEvent("03");
        // The NativeAD of the first preload is reused; only one ad is requested.
        if (nativeAd == null) {
            nativeAd = new NativeAD(activity, appKey, thirdBlockId, this);
        }
        template.downloadHtml();
        nativeAd.loadAD(1);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> ads) {
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            onFailed(ValretixAdsError.THIRD_PARTY_ERROR, "Third-party ads response data is error!");
            return;
        }
        adDataRef = ads.get(0);
        NativeAdBean bean = new NativeAdBean();
        bean.platformName = NAME;
        bean.ourBlockId = blockId;
        bean.iconUrl = adDataRef.getIconUrl();
        bean.imageUrl = adDataRef.getImgUrl();
        bean.title = adDataRef.getTitle();
        bean.desc = adDataRef.getDesc();
        template.setAd(context, thirdBlockId, bean, String.valueOf(adDataRef.getAPPScore()),
                adDataRef.isAPP() ? "免费下载" : "立即打开");
    }

    @Override
    public void onNoAD(AdError adError) {
        onFailed(ValretixAdsError.THIRD_PARTY_ERROR, "Third-party ads load failure, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMsg());
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        onNoAD(adError);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        Logger.v(LOG_TAG, "onADStatusChanged");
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
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(LOG_TAG, "GdtNativeInterstitial show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // Only a ready ad is shown; otherwise nothing happens.
        if (status != 2) {
            return;
        }
        reportEvent("14");
        // a preload during the show may replace the field
        final NativeADDataRef shown = adDataRef;
        template.show(activity, blockId, new SplashAdListener() {
            @Override
            public void onAdsReady(String id) {
            }

            @Override
            public void onAdsPresent(String id) {
                shown.onExposured(template.getView());
                status = 3;
                reportEvent("05");
                if (listener != null) {
                    listener.onAdShow(blockId, NAME);
                }
            }

            @Override
            public void onAdSkip(long userTime) {
            }

            @Override
            public void onAdsClick(String id) {
                shown.onClicked(template.getView());
                reportEvent("06");
                if (listener != null) {
                    listener.onAdClick(blockId);
                }
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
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
