/*
 * Serves splash ads from the platform's own AdxAdLoader under the BaseSplash contract. preload
 * validates its parameters, then starts an ad load through the loader and a download of the HTML
 * template named in appSecret. When the loader signals onCacheReady, the cached NativeAdBeanPro
 * for the preload block id is copied into adBean, and an average icon color is computed on a new
 * thread before onAdDataReady marks the ad side done. onHtmlReady and onAdDataReady share two
 * flags under the object lock, and the second of them sets status 2 and calls onAdsReady. show
 * renders through SplashNativeView and reports exposure, click and close back to the loader with
 * the cached entry.
 */
package com.valretix.platform.splash2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxAdLoader;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.color.AverageColorCalculator;
import com.valretix.listener.AdStatusListener;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.splash.BaseSplash;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class ValretixYsSplashAd extends BaseSplash {

    private static final String LOG_TAG = "ValretixAds_" + ValretixYsSplashAd.class.getSimpleName();

    /**
     * Names this class itself; unlike the SDK adapter, preload does no reflective check on it.
     */
    public static final String CLASS_NAME = "com.valretix.platform.splash2.ValretixYsSplashAd";
    /**
     * NAME and VERSION tag every reported event as DSP id and version, and NAME is also stamped on
     * the bean as its platform name.
     */
    public static final String NAME = "Valretix_YS";
    public static final String VERSION = "3.12.0";

    private Activity activity;
    private SplashAdListener listener;
    /**
     * Only loadAd sets 1, only the ready methods set 2 and only exposure sets 3. Loader, cache,
     * download and display failures set 4, and getStatusCode returns this value for any block id.
     */
    private int status = 0; //0 undefined, 1 loading, 2 ready, 3 shown, 4 failed

    // blockId
    private String blockId = "";
    // blockId for preload
    private String preloadBlockId = "";
    // ad data
    private NativeAdBean adBean;
    // configured ad show time
    private String showTime = "";
    // H5 url
    private String htmlUrl = "";
    // local ad content path
    private String localHtmlPath = "";
    /**
     * Score text copied from the cache entry in onCacheReady and passed to the view.
     */
    private String appScore = "";
    // ad action text
    private String actionText = "";

    /**
     * Cleared at the start of each HTML download and set by onHtmlReady; together with adLoaded it
     * is read under the object lock.
     */
    private boolean htmlDownloaded = false;

    /**
     * Set once the cache entry and the color step have both finished, and cleared at each new
     * load.
     */
    private boolean adLoaded = false;
    /**
     * Created on the first load together with its listener; later loads reuse both, including the
     * first appKey and blockId.
     */
    private AdxAdLoader adxAd;
    /**
     * Cache entry found in onCacheReady. It is passed to the loader on exposure, click and close,
     * and its adId selects the AdInfo for the click jump check.
     */
    private NativeAdBeanPro nativeCache;

    /**
     * Uses the current blockId, which stays empty until show supplies one, so events sent before
     * any show carry an empty block id.
     */
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);

        AdReporter.getInstance().reportSplash(event);
    }

    /**
     * Validation runs in order: activity, appKey, blockId, appSecret, then htmlUrl. Each failure
     * sets status 4 and returns before the listener is stored, so none reaches it. extra is only
     * logged.
     */
    @Override
    public void preload(final Activity activity, String appKey, String appSecret, String blockId, String extra, SplashAdListener listener) {
        if (activity == null) {
            status = 4;
            Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("activity"));
            return;
        }
        this.activity = activity;

        if (TextUtils.isEmpty(appKey)) {
            status = 4;
            Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("appKey"));
            return;
        }

        if (TextUtils.isEmpty(blockId)) {
            status = 4;
            Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("blockId"));
            return;
        }
        this.preloadBlockId = blockId;

        try {
            if (TextUtils.isEmpty(appSecret)) {
                status = 4;
                Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("appSecret"));
                return;
            }
            // appSecret must be a JSON object with string fields time and htmlUrl; a missing key
            // makes getString throw, which the catch turns into status 4.
            JSONObject json = new JSONObject(appSecret);
            showTime = json.getString("time");
            htmlUrl = json.getString("htmlUrl");
            if (TextUtils.isEmpty(htmlUrl)) {
                status = 4;
                Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("htmlUrl"));
                return;
            }
        } catch (JSONException e) {
            status = 4;
            Logger.e(LOG_TAG, "Failed to parse \"appSecret\" as a JSONObject. Exception is " + e.getMessage());
            e.printStackTrace();
            return;
        }

        this.listener = listener;

        Logger.i(LOG_TAG, "Valretix_YSSplash preload: " + appKey + " " + blockId + " " + extra);
        // The ad load and the HTML download run concurrently, and readiness waits for both.
        loadAd(activity, appKey, blockId);
        downloadHtml();
    }

    private void loadAd(Activity activity, String appkey, String blockId) {
        // A load that is in flight or done blocks repeat preloads; after a failure or exposure, a
        // new load is allowed.
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Third-party ads are being loaded or have been loaded.");
            return;
        }

        // Clearing adLoaded keeps an earlier ad from counting toward this load's readiness.
        adLoaded = false;
        if (adxAd == null) {
            adxAd = new AdxAdLoader();
            adxAd.init(activity, appkey, blockId, new AdStatusListener() {
                // Show, click and close from the loader are only logged; these events are reported
                // through the SplashNativeView callbacks in show instead.
                @Override
                public void onAdShow(String blockId, String source) {
                    Logger.d(LOG_TAG, "onAdShow");
                }

                @Override
                public void onAdClick(String blockId) {
                    Logger.d(LOG_TAG, "onAdClick");
                }

                @Override
                public void onAdClose(String blockId) {
                    Logger.d(LOG_TAG, "onAdClose");
                }

                @Override
                public void onAdFailed(String blockId, ValretixAdsError error, String msg) {
                    Logger.d(LOG_TAG, "onAdFailed:" + msg);
                    // A loader failure sets status 4 and is passed on to the outer listener.
                    status = 4;
                    if (listener != null) {
                        listener.onAdsFailure(blockId, error, msg);
                    }
                }

                @Override
                public void onCacheReady(String key) {
                    // The cache is looked up by the preload id and the source "Valretix". If no entry
                    // is found, status becomes 4 and readiness never fires.
                    nativeCache = NativeCacheManager.getInstance().getNativeCache(preloadBlockId, "Valretix");
                    if (nativeCache == null) {
                        status = 4;
                        return;
                    }

                    Logger.d(LOG_TAG, "onCacheReady:" + nativeCache);
                    // adBean is created on the first cache hit and stays null before it.
                    if (adBean == null) {
                        adBean = new NativeAdBean();
                    }
                    adBean.platformName = NAME;
                    adBean.desc = nativeCache.desc;
                    adBean.iconUrl = nativeCache.iconUrl;
                    // Only the first image URL of the cache entry is used.
                    adBean.imageUrl = nativeCache.imageUrl.get(0);
                    adBean.title = nativeCache.title;
                    appScore = String.valueOf(nativeCache.score);
                    actionText = nativeCache.actionText;
                    // An absent config is skipped, and malformed JSON is printed and ignored,
                    // which leaves the icon, name and description fields as they were.
                    String configInfo = LocalStorage.getString("splash_global_config");
                    try {
                        if (!TextUtils.isEmpty(configInfo)) {
                            GlobalConfig config = new GlobalConfig();
                            JSONObject json = new JSONObject(configInfo);
                            config.decode(json);
                            adBean.icon = config.getIcon();
                            adBean.appName = config.getAppName();
                            adBean.appDesc = config.getAppDesc();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // iconUrl is decoded as a local file path; both color branches hand adBean to
                    // onAdDataReady, so a color failure only leaves the color fields unset.
                    Bitmap bitmap = BitmapFactory.decodeFile(adBean.iconUrl);
                    Thread colorCalculatorThread = new Thread(new AverageColorCalculator(bitmap, new AverageColorCalculator.ColorCallback() {
                        @Override
                        public void onSuccess(int red, int green, int blue, int alpha) {
                            Logger.v(LOG_TAG, "The average color was calculated successfully, " +
                                    "(r, g, b) -> (" + red + ", " + green + ", " + blue + ").");
                            adBean.red = red;
                            adBean.green = green;
                            adBean.blue = blue;
                            onAdDataReady(adBean);
                        }

                        @Override
                        public void onFailure(String msg) {
                            Logger.w(LOG_TAG, "Failed to calculate the average color, error msg is " + msg);
                            onAdDataReady(adBean);
                        }
                    }));
                    colorCalculatorThread.start();
                }
            });
            adxAd.loadAd();
        } else {
            adxAd.loadAd();
        }

        status = 1;
        reportEvent("03");
    }

    private void downloadHtml() {
        // The file is downloaded under the full name from getFileAllNameByUrl, while the view
        // receives localHtmlPath from getFileNameByUrl.
        final String destPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + AdUtils.getFileAllNameByUrl(htmlUrl);
        File file = new File(destPath);
        localHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + AdUtils.getFileNameByUrl(htmlUrl);
        htmlDownloaded = false;

        // An existing file skips the download, and onHtmlReady then runs synchronously inside
        // preload.
        if (file.exists()) {
            onHtmlReady();
        } else {
            HttpHelper.getInstance().rangeDownload(htmlUrl, destPath, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                }

                @Override
                public void onDownloadProcess(double percent, long receivedBytes) {
                }

                @Override
                public void onDownloadFailed(String error) {
                    // A failed HTML download fails the splash, because onAdDataReady can then
                    // never see htmlDownloaded set.
                    status = 4;
                    if (listener != null) {
                        listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "Html download failed: " + error);
                    }
                }

                @Override
                public void onDownloadCompleted() {
                    onHtmlReady();
                }
            });
        }
    }

    /**
     * Each ready path sets its own flag before checking the other, under this object's lock, so
     * the second to finish reports and notifies. gunzip runs even for an existing file.
     */
    private synchronized void onHtmlReady() {
        htmlDownloaded = true;
        AdUtils.gunzip(htmlUrl);

        if (adLoaded) {
            status = 2;
            reportEvent("04");

            if (listener != null) {
                listener.onAdsReady(blockId);
            }
        }
    }

    /**
     * For example, if the HTML was already on disk, htmlDownloaded is true by the time the color
     * thread calls this, so this call reports readiness; otherwise onHtmlReady does.
     */
    private synchronized void onAdDataReady(NativeAdBean bean) {
        adLoaded = true;
        adBean = bean;

        if (htmlDownloaded) {
            status = 2;
            reportEvent("04");

            if (listener != null) {
                listener.onAdsReady(blockId);
            }
        }
    }

    /**
     * The lifecycle hooks do nothing, so the loader and cache entry persist across pause, resume
     * and destroy.
     */
    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getStatusCode(String blockId) {
        return status;
    }

    /**
     * Depends on preload having stored the activity and on a cache hit having created adBean,
     * since both are dereferenced directly. A non-empty blockId replaces the stored one for the
     * bean and later reports.
     */
    @Override
    public void show(final ViewGroup container, String extra, String blockId) {
        Logger.i(LOG_TAG, "Valretix_YSSplash show: " + blockId);
        if (!TextUtils.isEmpty(blockId)) {
            this.blockId = blockId;
        }
        adBean.ourBlockId = this.blockId;
        reportEvent("14");

        // If the activity is finishing, nothing is shown and the listener hears nothing.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new SplashNativeView().showSplash(activity, container, adBean,
                            localHtmlPath, showTime, appScore, actionText, new SplashAdListener() {

                                @Override
                                public void onAdsReady(String id) {

                                }

                                @Override
                                public void onAdsPresent(String id) {

                                    // Status 3 is set on actual exposure; the loader is then told
                                    // about the exposure with the cache entry.
                                    status = 3;
                                    reportEvent("05");
                                    if (adxAd != null) {
                                        adxAd.onAdExposure(nativeCache);
                                    }

                                    if (listener != null) {
                                        listener.onAdsPresent(id);
                                    }
                                }

                                @Override
                                public void onAdsClick(String id) {

                                    // Order on click: report the event, tell the loader with the
                                    // activity, notify the listener, then decide whether to close.
                                    reportEvent("06");

                                    if (adxAd != null) {
                                        adxAd.onAdClick(activity, nativeCache);
                                    }

                                    if (listener != null) {
                                        listener.onAdsClick(id);
                                    }

                                    // the splash closes after a click unless the ad's jump type is 3
                                    try {
                                        if (adxAd != null) {
                                            // For example, jump type 3 leaves the splash open,
                                            // while any other type closes it as COMPLETED; a null
                                            // adInfo leaves it open.
                                            AdData.AdInfo adInfo = adxAd.getAdInfo(nativeCache.adId);
                                            if (adInfo != null && adInfo.getBasicInfo().getJumpType() != 3) {
                                                // This calls the anonymous listener's own
                                                // onAdsDismissed, so a click also triggers the
                                                // loader close, the listener dismissal and the close
                                                // event.
                                                onAdsDismissed(id, ValretixAds.FinishState.COMPLETED);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Any exception during the AdInfo lookup also closes the
                                        // splash as COMPLETED.
                                        e.printStackTrace();
                                        onAdsDismissed(id, ValretixAds.FinishState.COMPLETED);
                                    }
                                }

                                @Override
                                public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {

                                    // The loader is told first and the listener next, and the
                                    // close event is reported last; status stays at 3.
                                    if (adxAd != null) {
                                        adxAd.onAdClose(nativeCache);
                                    }

                                    if (listener != null) {
                                        listener.onAdsDismissed(id, finishState);
                                    }
                                    reportEvent("07");
                                }

                                @Override
                                public void onAdsFailure(String id, ValretixAdsError valretixAdsError, String msg) {

                                    // A display failure is passed on to the listener.
                                    status = 4;
                                    if (listener != null) {
                                        listener.onAdsFailure(id, valretixAdsError, msg);
                                    }
                                }

                                @Override
                                public void onAdSkip(long userTime) {

                                    // Built inline so the skip duration can be attached; userTime
                                    // is narrowed to int.
                                    AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                            .setEventType("16")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION)
                                            .setBlockId(ValretixYsSplashAd.this.blockId)
                                            .setUserTime((int) userTime);
                                    AdReporter.getInstance().reportSplash(event);

                                    if (listener != null) {
                                        listener.onAdSkip(userTime);
                                    }
                                }
                            });
                }
            });
        }
    }
}
