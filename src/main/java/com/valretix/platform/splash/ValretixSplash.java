/*
 * Runs the platform's own splash ad by delegating to an AdSplashController. preload only records
 * its arguments and reports ready at once, without any request. show builds the controller once,
 * wrapping the caller's listener, and then syncs the splash config. When the config returns usable
 * ad data, that data is reported and handed to the controller to render. Pause, resume and destroy
 * are forwarded to the controller once it exists.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.Logger;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.core.splash.AdSplashController;
import com.valretix.listener.AdConfigListener;
import com.valretix.listener.SplashAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Valretix 自有开屏广告
 */
public class ValretixSplash extends BaseSplash {
    private final static String logTag = "ValretixAds_ValretixSplash";
    public static final String VERSION = "4.2.0";
    public static final String NAME = "Valretix";
    public static final String CLASS_NAME = "com.valretix.platform.splash.ValretixSplash";

    private SplashAdListener listener;
    private AdSplashController splashAd;
    private Context context;
    private Activity activity;
    private String ourBlockId;
    private String blockId;
    private String appKey;
    private SplashConfigManager configProcessor;
    /**
     * Set to 2 by preload and changed nowhere else; getStatusCode returns it for any key.
     */
    private int adStatus = 0;

    public ValretixSplash() {
        ourBlockId = "";
        blockId = "";
        appKey = "";
    }

    @Override
    public int getStatusCode(String key) {
        return adStatus;
    }

    @Override
    public void preload(Activity activity, String appKey, String unused, String blockId, String ourBlockId, SplashAdListener listener) {
        // No argument is checked. A null activity or an empty id leaves the earlier value or the
        // empty default in place, and onAdsReady still follows.
        this.listener = listener;
        if (activity != null) {
            this.activity = activity;
            this.context = this.activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(appKey)) {
            this.appKey = appKey;
        }

        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.ourBlockId = ourBlockId;
        }
        Logger.i(logTag, "ValretixSplash preload: " + appKey + "   " + blockId + "   " + ourBlockId);
        adStatus = 2;

        if (this.listener != null) {
            this.listener.onAdsReady(this.ourBlockId);
        }
    }

    @Override
    public void show(ViewGroup container, String unUsed, String unused2) {
        Logger.i(logTag, "ValretixSplash show: " + container + " " + unUsed + " " + unused2);
        // The controller is built and report 14 sent on the first show only, but every show,
        // repeats included, syncs the config again.
        if (splashAd == null) {
            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                    .setEventType("14")
                    .setDspId(NAME)
                    .setDspVersion(VERSION);
            AdReporter.getInstance().reportSplash(event);
            // The wrapper reads the listener field when each callback fires, so the listener from
            // the latest preload receives events. Controller readiness is only logged, because
            // preload has already sent onAdsReady.
            splashAd = new AdSplashController(activity, container, blockId, new SplashAdListener() {
                @Override
                public void onAdsReady(String ourBlockId) {
                    Logger.d(logTag, "onAdLoaded: " + ourBlockId);
                }

                @Override
                public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState state) {
                    Logger.d(logTag, "onAdsDismissed: " + ourBlockId);
                    if (listener != null) {
                        listener.onAdsDismissed(ourBlockId, state);
                    }
                }

                @Override
                public void onAdsPresent(String ourBlockId) {
                    Logger.d(logTag, "onAdDisplayed: " + ourBlockId);
                    if (listener != null) {
                        listener.onAdsPresent(ourBlockId);
                    }
                }

                @Override
                public void onAdSkip(long finishMillis) {
                    Logger.d(logTag, "onAdSkip: " + finishMillis);
                    if (listener != null) {
                        listener.onAdSkip(finishMillis);
                    }
                }

                @Override
                public void onAdsClick(String ourBlockId) {
                    Logger.d(logTag, "onAdClicked: " + ourBlockId);
                    if (listener != null) {
                        listener.onAdsClick(ourBlockId);
                    }
                }

                @Override
                public void onAdsFailure(String ourBlockId, ValretixAdsError errorType, String errorMsg) {
                    Logger.d(logTag, "onAdsFailure: " + ourBlockId);
                    if (listener != null) {
                        listener.onAdsFailure(ourBlockId, errorType, errorMsg);
                    }
                }
            });
        }
        requestSyncConfig();
    }

    @Override
    public void onPause() {
        if (splashAd != null) {
            splashAd.onPause();
        }
    }

    @Override
    public void onResume() {
        if (splashAd != null) {
            splashAd.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (splashAd != null) {
            splashAd.onDestroy();
        }
    }

    /**
     * 获取 splash 的广告配置
     */
    private void requestSyncConfig() {
        // Runs when the config sync finishes. The ad data is read from the splash config
        // processor, not passed in as an argument.
        AdConfigListener adConfigListener = new AdConfigListener() {

            @Override
            public void onFinished(String ourBlockId) {
                AdData adData = getSplashConfigProcessor().getAdData();
                // Usable data needs a non-null AdData whose first ad info is present. An empty
                // list or a null first entry is a failure, and nothing reaches the controller.
                if (adData == null || adData.getAdInfos().isEmpty() || adData.getAdInfos().get(0) == null) {
                    if (listener != null) {
                        listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash adData error!");
                    }
                } else {
                    // Before rendering, reports event 02 with the bid id of the received data,
                    // under the block id the sync callback supplies.
                    AdReporter.ReportEvent event =
                            new AdReporter.ReportEvent()
                                    .setSspType(1)
                                    .setAdType(4)
                                    .setBlockId(ourBlockId)
                                    .setEventType("02")
                                    .setBidId(adData.getBidId());
                    AdReporter.getInstance().postReport(ReportHelper.addExtraInfo(4, event));
                    handleAdData(adData);
                }
            }
        };

        // Syncs with the arguments 1 and 4 plus the stored appKey and blockId. The same 4 serves
        // as the processor key and the report ad type in this class. The result arrives through
        // adConfigListener.
        ConfigManager.getInstance().syncConfig(1, 4, appKey, blockId, null, adConfigListener);
    }

    /**
     * 把对应的平台广告信息配置给splash adData
     *
     * @param adData 广告配置信息
     */
    private void handleAdData(AdData adData) {
        // The only caller passes non-null data. The data reaches parseData in a map under the key
        // "AdData".
        if (adData == null && listener != null) {
            listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash adData error");
        }
        Map<String, Object> map = new HashMap<>();
        map.put("AdData", adData);
        splashAd.parseData(map);
    }

    /**
     * Fetched from ConfigManager on first use and cached; the cast expects processor 4 to be a
     * SplashConfigManager.
     */
    private SplashConfigManager getSplashConfigProcessor() {
        if (configProcessor == null) {
            configProcessor = (SplashConfigManager) ConfigManager.getInstance().getConfigProcessor(4, null);
        }
        return configProcessor;
    }
}
