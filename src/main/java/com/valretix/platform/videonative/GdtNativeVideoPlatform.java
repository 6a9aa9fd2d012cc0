package com.valretix.platform.videonative;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.splash2.NativeTemplate;
import com.valretix.platform.video.BaseVideoPlatform;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * Video adapter that plays one GDT NativeAD item inside the HTML template, full screen over the
 * activity, for the template's time. It is ready (status 2) once the ad with its images and the
 * template are both in place; extra is the JSON {appSecret, time, htmlUrl}. The template's close
 * finishes the video as complete, its skip as not complete.
 */
public class GdtNativeVideoPlatform extends BaseVideoPlatform implements NativeAD.NativeAdListener, NativeTemplate.Callback {

    private static final String LOG_TAG = "ValretixAds_GdtNativeVideo";

    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";

    private int status = 0; // 0 idle, 1 loading, 2 ready, 3 played, 4 failed
    private MediationVideoListener listener;
    private Context context;
    // our block id, set by show
    private String blockId = "";
    private String zoneId = "";
    private NativeAD nativeAd;
    private NativeADDataRef adDataRef;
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
    public void preload(Activity activity, String appKey, String zoneId, String extra, MediationVideoListener listener) {
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Third-party ads are being loaded or have been loaded.");
            return;
        }
        this.listener = listener;
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(zoneId) || !template.parse(extra)) {
            onFailed(ValretixAdsError.INVALID_ARGUMENT, ParameterMessages.getParameterInvalidLogger("activity, appKey, zoneId or extra"));
            return;
        }
        Logger.i(LOG_TAG, "GdtNativeVideo preload: " + zoneId);
        this.context = activity.getApplicationContext();
        this.zoneId = zoneId;
        status = 1;
        reportEvent("03");
        // The NativeAD of the first preload is reused; only one ad is requested.
        if (nativeAd == null) {
            nativeAd = new NativeAD(activity, appKey, zoneId, this);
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
        template.setAd(context, zoneId, bean, String.valueOf(adDataRef.getAPPScore()),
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
    public void show(Activity activity, String zoneId, String ourBlockId) {
        Logger.i(LOG_TAG, "GdtNativeVideo show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // Only a ready ad is played; otherwise nothing happens.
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
                    listener.onVideoStarted(blockId, NAME);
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
                    listener.onVideoClicked(blockId);
                }
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
                boolean complete = finishState == ValretixAds.FinishState.COMPLETED;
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
