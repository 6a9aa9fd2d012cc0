/*
 * Adapts a third-party native ad SDK to the BaseSplash contract. preload validates its parameters,
 * then starts two independent jobs: an ad load through NativeAD and a download of the HTML
 * template named in appSecret. The loaded ad data flows from onADLoaded to AdxDownloader for its
 * image and icon, and then to a new thread that computes an average icon color before
 * onAdDataReady marks the ad side done. onHtmlReady and onAdDataReady share the htmlDownloaded and
 * adLoaded flags under the object lock, and whichever runs second sets status 2 and calls
 * onAdsReady. show needs the activity stored by preload; it renders through SplashNativeView and
 * forwards that view's callbacks to the SDK, the reporter and the caller's listener.
 */
package com.valretix.platform.splash2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.download.AdxDownloader;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.color.AverageColorCalculator;
import com.valretix.listener.DownloadCallback;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;
import com.valretix.platform.splash.BaseSplash;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All load state lives in instance fields that are written by SDK callbacks, download callbacks
 * and the color thread alike, so the two ready methods are the only places that combine both
 * halves.
 */
public class GdtYsSplashAd extends BaseSplash implements NativeAD.NativeAdListener {

    private static final String LOG_TAG = "ValretixAds_GDT_YSSplash";

    /**
     * Fully qualified SDK class that preload probes by reflection; if loading it throws, preload
     * stops with status 4 before touching any other parameter.
     */
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    /**
     * NAME and VERSION tag every event this class reports as DSP id and version, and NAME is also
     * stamped on the ad bean as its platform name.
     */
    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";

    private Context context;
    private Activity activity;
    private SplashAdListener listener;
    /**
     * getStatusCode returns this value for any block id. Only loadAd sets 1, only the two ready
     * methods set 2 and only exposure sets 3. Validation, load, asset and HTML failures set 4, and
     * nothing sets it back to 0.
     */
    private int status = 0; //0 未就绪(默认状态)，1 正在缓存， 2 缓存成功（资源缓存就绪），3 展示 ， 4. 失败

    // 渠道 ID
    private String blockId = "";
    // 需要预加载的广告 ID
    private String preloadBlockId = "";
    // 广告数据实体
    private NativeAdBean adBean = new NativeAdBean();
    // 配置的广告显示时间
    private String showTime = "";
    // web 页下载地址
    private String htmlUrl = "";
    // 广告内容的本地路径
    private String localHtmlPath = "";
    // 广告内容评分
    private String appScore = "";
    // 广告动作文字
    private String actionText = "";
    // html 资源是否就绪
    private boolean htmlDownloaded = false;

    /**
     * Created on the first load and reused by later loads; each loadAD(1) call requests a single
     * ad.
     */
    private NativeAD nativeAd;
    /**
     * First ad of the last onADLoaded; show passes it exposure and click notices so the SDK can
     * record them against the container.
     */
    private NativeADDataRef adDataRef;
    // 广告数据及图片资源是否就绪
    private boolean adLoaded = false;

    /**
     * Uses the current blockId, which stays empty until show supplies one, so load and ready
     * events sent before any show carry an empty block id.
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
     * Checks run in a fixed order: SDK class, activity, appKey, blockId, then appSecret and
     * htmlUrl. Each failure sets status 4, logs and returns before the listener is stored, so none
     * of them reaches the listener.
     */
    @Override
    public void preload(final Activity activity, String appKey, String appSecret, String blockId, String extra, SplashAdListener listener) {
        try {
            Class<?> clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                status = 4;
                Logger.e(LOG_TAG, "Third-party ads code is not found!");
                return;
            }
        } catch (Exception e) {
            status = 4;
            Logger.e(LOG_TAG, "Third-party ads code is not found! Exception message is " + e.getMessage());
            e.printStackTrace();
            return;
        }

        if (activity == null) {
            status = 4;
            Logger.e(LOG_TAG, ParameterMessages.getParameterEmptyLogger("activity"));
            return;
        }
        this.activity = activity;
        // The application context is kept for AdxDownloader, while the activity itself is needed
        // by NativeAD and by show for UI-thread work.
        this.context = activity.getApplicationContext();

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
            // makes getString throw, which the catch below turns into status 4.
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

        Logger.i(LOG_TAG, "GDT_YSSplash preload: " + blockId);
        this.listener = listener;

        // The ad load and the HTML download run concurrently, and neither waits for the other.
        this.loadAd(activity, appKey, blockId);
        this.downloadHtml();
    }

    private void loadAd(Activity activity, String appkey, String blockId) {
        // A load that is in flight or done blocks repeat preloads; after a failure (4) or an
        // exposure (3), a new load is allowed.
        if (status == 1 || status == 2) {
            Logger.v(LOG_TAG, "Third-party ads are being loaded or have been loaded.");
            return;
        }

        // Clearing adLoaded before the request stops an earlier ad from counting toward readiness
        // of this load.
        adLoaded = false;
        if (nativeAd != null) {
            nativeAd.loadAD(1);
        } else {
            nativeAd = new NativeAD(activity, appkey, blockId, this);
            nativeAd.loadAD(1);
        }
        status = 1;
        reportEvent("03");
    }

    private void downloadHtml() {
        // The file is downloaded under the full name from getFileAllNameByUrl, but the view later
        // receives localHtmlPath, built from getFileNameByUrl.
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
                    // A failed HTML download fails the whole splash, because onAdDataReady will
                    // then never see htmlDownloaded set.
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
     * Each ready path sets its own flag before checking the other one, under this object's lock so
     * exactly one of them sees both. gunzip runs even when the file already existed.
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
     * Runs on the color thread and replaces adBean with the downloader's bean. For example, if the
     * HTML file already existed, htmlDownloaded is already true, so this call sets status 2 and
     * notifies; otherwise the later onHtmlReady does.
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
     * The lifecycle hooks do nothing, so the loaded state survives pause, resume and destroy.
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

    /**
     * The blockId argument is ignored; this instance keeps a single status.
     */
    @Override
    public int getStatusCode(String blockId) {
        return status;
    }

    /**
     * Depends on a prior preload having stored the activity, which is dereferenced directly. A
     * non-empty blockId replaces the stored one for the bean and all later reports, while an empty
     * one keeps the previous value.
     */
    @Override
    public void show(final ViewGroup container, String extra, String blockId) {
        Logger.v(LOG_TAG, "GDT_YSSplash show: " + blockId);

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
                    // A new SplashNativeView per call renders the bean, local HTML, configured
                    // time, score and action text, and the anonymous listener adapts its
                    // callbacks.
                    new SplashNativeView().showSplash(activity, container, adBean,
                            localHtmlPath, showTime, appScore, actionText, new SplashAdListener() {

                                @Override
                                public void onAdsReady(String id) {

                                }

                                @Override
                                public void onAdsPresent(String id) {
                                    Logger.d(LOG_TAG, "Third-party splash ads are exposed successfully.");
                                    if (adDataRef != null) {
                                        adDataRef.onExposured(container);
                                    }

                                    // Status 3 is set on actual exposure, not when show is called.
                                    status = 3;
                                    reportEvent("05");

                                    if (listener != null) {
                                        listener.onAdsPresent(id);
                                    }
                                }

                                @Override
                                public void onAdsClick(String id) {
                                    Logger.d(LOG_TAG, "Third-party splash ads are clicked successfully.");
                                    if (adDataRef != null) {
                                        adDataRef.onClicked(container);
                                    }

                                    reportEvent("06");
                                    if (listener != null) {
                                        listener.onAdsClick(id);
                                    }
                                }

                                @Override
                                public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
                                    Logger.d(LOG_TAG, "Third-party splash ads are closed.");

                                    reportEvent("07");
                                    if (listener != null) {
                                        listener.onAdsDismissed(id, finishState);
                                    }
                                }

                                @Override
                                public void onAdsFailure(String id, ValretixAdsError valretixAdsError, String msg) {
                                    Logger.d(LOG_TAG, "Third-party splash ads show failed, message is " + msg);
                                    if (listener != null) {
                                        listener.onAdsFailure(id, valretixAdsError, msg);
                                    }
                                }

                                @Override
                                public void onAdSkip(long userTime) {
                                    Logger.d(LOG_TAG, "Third-party splash ads are skipped by user, duration time is " + userTime);

                                    // Built inline instead of through reportEvent so that the skip
                                    // duration can be attached; userTime is narrowed to int.
                                    AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                            .setEventType("16")
                                            .setDspId(NAME)
                                            .setDspVersion(VERSION)
                                            .setBlockId(GdtYsSplashAd.this.blockId)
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

    /**
     * Only the first ad is used. Its text and image URLs fill adBean, the stored global config
     * adds the app icon, name and description, and the SDK's score and app flag set appScore and
     * actionText.
     */
    @Override
    public void onADLoaded(List<NativeADDataRef> ads) {
        Logger.d(LOG_TAG, "Third-party ads load successfully.");

        if (ads.get(0) != null) {
            adDataRef = ads.get(0);
            adBean.platformName = NAME;
            adBean.ourBlockId = preloadBlockId;
            adBean.iconUrl = adDataRef.getIconUrl();
            adBean.imageUrl = adDataRef.getImgUrl();
            adBean.title = adDataRef.getTitle();
            adBean.desc = adDataRef.getDesc();

            // An absent or empty config is skipped, and malformed JSON is printed and ignored,
            // which leaves those bean fields as they were.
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
            appScore = String.valueOf(adDataRef.getAPPScore());
            // App ads get the free-download label and all other ads get the open-now label.
            if (adDataRef.isAPP()) {
                actionText = "免费下载";
            } else {
                actionText = "立即打开";
            }
            // Image and icon are fetched for the preload block id; ImageDownloadListener continues
            // the chain toward onAdDataReady.
            AdxDownloader.getInstance().download(context, preloadBlockId, adBean, new ImageDownloadListener());
        } else {
            Logger.w(LOG_TAG, "Third-party ads response data is error!");
            status = 4;
            if (listener != null) {
                listener.onAdsFailure(blockId, ValretixAdsError.THIRD_INFO_BEAN_ERROR, "Third-party ads response data is error!");
            }
        }
    }

    @Override
    public void onNoAD(AdError adError) {
        // A no-fill result sets status 4 and reaches the listener as INTERNAL_ERROR.
        Logger.w(LOG_TAG, "Third-party ads load failure, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMsg());
        status = 4;
        if (listener != null) {
            listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "onNoAD errorMsg-->" + adError.getErrorMsg());
        }
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        Logger.w(LOG_TAG, "Third-party ads load failure, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMsg());
        status = 4;
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        Logger.v(LOG_TAG, "onADStatusChanged");
    }

    /**
     * Decodes bean.iconUrl as a local file path and computes its average color on a new thread.
     * Both the success and failure branches end in onAdDataReady, so a color failure only leaves
     * the color fields unset.
     */
    private class ImageDownloadListener implements DownloadCallback {

        @Override
        public void onDownloadSucceeded(final NativeAdBean bean) {
            Logger.v(LOG_TAG, "Third-party ads load successfully, and download image or icon resource success.");

            Bitmap bitmap = BitmapFactory.decodeFile(bean.iconUrl);
            Thread colorCalculatorThread = new Thread(new AverageColorCalculator(bitmap, new AverageColorCalculator.ColorCallback() {
                @Override
                public void onSuccess(int red, int green, int blue, int alpha) {
                    bean.red = red;
                    bean.green = green;
                    bean.blue = blue;
                    onAdDataReady(bean);
                }

                @Override
                public void onFailure(String msg) {
                    Logger.e(LOG_TAG, msg);
                    onAdDataReady(bean);
                }
            }));
            colorCalculatorThread.start();
        }

        /**
         * An asset failure sets status 4 and adLoaded stays false, so readiness is never reported
         * for this load.
         */
        @Override
        public void onDownloadFailed(NativeAdBean bean) {
            Logger.w(LOG_TAG, "Third-party ads load successfully, but download image or icon resource failure.");
            status = 4;
            if (listener != null) {
                listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "Third-party ads image or icon download failed");
            }
        }
    }
}
