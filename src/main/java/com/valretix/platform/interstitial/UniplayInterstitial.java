/*
 * Wraps the Uniplay InterstitialAd. preload confirms the SDK class loads, requires a placement id
 * and reports CACHE_START. On the UI thread it either creates the ad with its listener and loads
 * it, or reloads the existing ad if more than 7000 ms have passed since the last request. The
 * listener maps SDK events to status codes, report events and AdStatusListener calls, reading
 * blockId as each event fires. show plays the ad only when the SDK says it is ready and status is
 * 2.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.uniplay.adsdk.InterstitialAd;
import com.uniplay.adsdk.InterstitialAdListener;

/**
 * Status is 0 before any load, 1 while a request is out, 2 when ready and 3 after a show. It is 4
 * after an empty placement id or a load failure, and closing the ad leaves it at 3.
 */
public class UniplayInterstitial extends BaseInterstitialAdapter {
    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";
    /**
     * Tag for debugging
     */
    private static final String TAG = "ValretixAds_UniplayInterstitial";
    /**
     * Class name
     */
    public static final String CLASS_NAME = "com.uniplay.adsdk.InterstitialAd";
    // Objects
    private InterstitialAd ad;
    /**
     * Overwritten by every preload, but the ad object keeps the activity it was built with.
     */
    private Activity activity;
    // Objects : Status
    private int status = 0;
    // Objects : Listener
    private AdStatusListener listener;
    // Others
    private String blockId = "";
    /**
     * Read only when the ad object is first built, so later placement ids are stored but not used
     * by the existing ad.
     */
    private String placementId = "";
    /**
     * Time in milliseconds of the last loadInterstitialAd call, written only on the UI thread; 0
     * until the first request.
     */
    private long lastRequestTime;
    /**
     * Here the second argument is the Uniplay placement id; ourBlockId keys the callbacks until a
     * show names another block.
     */
    @Override
    public void preload(Activity activity, String placementId, String appId, String appSecret, String ourBlockId, AdStatusListener callback) {
        try {
            Class<?> cls = Class.forName(CLASS_NAME);
            if (null == cls) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        this.listener = callback;
        this.activity = activity;

        // An empty placement id sets status 4 and returns without calling callback, although
        // listener and activity were already replaced.
        if (TextUtils.isEmpty(placementId)) {
            this.status = 4;
            return;
        }
        this.placementId = placementId;
        // An empty ourBlockId keeps the earlier block id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }

        Logger.i(TAG, "Uniplay preload: " + placementId +" "+ourBlockId);
        // This event, like CACHE_READY, is sent without a block id, unlike the show, click and
        // close events.
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(AdReporter.EventType.CACHE_START)
                .setDspId(NAME)
                .setDspVersion(VERSION);
        AdReporter.getInstance().reportInterstitial(event);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first preload builds the ad and attaches its listener once; later preloads
                // reuse both.
                if (ad == null) {
                    ad = new InterstitialAd(UniplayInterstitial.this.activity, UniplayInterstitial.this.placementId);
                    ad.setInterstitialAdListener(new InterstitialAdListener() {
                        // Interstitial 缓存广告素材以成功
                        @Override
                        public void onInterstitialAdReady() {
                            Logger.d(TAG, "onInterstitialAdReady");
                            status = 2;
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CACHE_READY)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION);
                            AdReporter.getInstance().reportInterstitial(event);
                            if (null != listener) {
                                listener.onCacheReady(blockId);
                            }
                        }

                        // Interstitial 被展示
                        @Override
                        public void onInterstitialAdShow() {
                            Logger.d(TAG, "onInterstitialAdShow");
                            status = 3;
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.PLAY)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(blockId);
                            AdReporter.getInstance().reportInterstitial(event);
                            if (null != listener) {
                                listener.onAdShow(blockId, NAME);
                            }
                        }

                        // Interstitial 被点击
                        @Override
                        public void onInterstitialAdClick() {
                            Logger.d(TAG, "onInterstitialAdClick");
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CLICK)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(blockId);
                            AdReporter.getInstance().reportInterstitial(event);
                            if (null != listener) {
                                listener.onAdClick(blockId);
                            }
                        }

                        // Interstitial 加载失败
                        @Override
                        public void onInterstitialAdFailed(String error) {
                            Logger.d(TAG, "onInterstitialAdFailed: " + error);
                            status = 4;
                            if (null != listener) {
                                listener.onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, error);
                            }
                        }

                        // Interstitial 被关闭
                        @Override
                        public void onInterstitialAdClose() {
                            Logger.d(TAG, "onInterstitialAdClose");
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                    .setEventType(AdReporter.EventType.CLOSE)
                                    .setDspId(NAME)
                                    .setDspVersion(VERSION)
                                    .setBlockId(blockId);
                            AdReporter.getInstance().reportInterstitial(event);
                            if (null != listener) {
                                listener.onAdClose(blockId);
                            }
                        }
                    });
                    // Status becomes 1 only when a request is actually made, on the UI thread, not
                    // when preload is called.
                    status = 1;
                    lastRequestTime = System.currentTimeMillis();
                    ad.loadInterstitialAd();
                } else {
                    // Requests 7000 ms or less apart are dropped. With the last request at
                    // t=10000, a preload at t=17000 gives a gap of 7000, which is not greater, so
                    // only a warning is logged and status stays as it was. At t=17001 the ad
                    // reloads.
                    if (System.currentTimeMillis() - lastRequestTime > 7000 ) {
                        status = 1;
                        lastRequestTime = System.currentTimeMillis();
                        ad.loadInterstitialAd();
                    }else{
                        Logger.w(TAG,"Uniplay must request interval 7 seconds!!!");
                    }
                }

            }
        });
    }

    /**
     * Needs three things on the UI thread: an ad object, the SDK reporting it ready and status 2.
     * Otherwise it does nothing and fires no callback.
     */
    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(TAG, "Uniplay show: " + ourBlockId);
        // An empty ourBlockId keeps the current block id.
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (ad != null && ad.isInterstitialAdReady() && status == 2) {
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                            .setEventType(AdReporter.EventType.SDK_SHOW)
                            .setDspId(NAME)
                            .setDspVersion(VERSION)
                            .setBlockId(blockId);
                    AdReporter.getInstance().reportInterstitial(event);
                    ad.showInterstitialAd(activity);
                }
            }
        });
    }

    /**
     * The argument is ignored; each instance has one ad and one status.
     */
    @Override
    public int getStatusCode(String placementId) {
        Logger.i(TAG, "Uniplay getStatusCode: " + status);
        return status;
    }

}
