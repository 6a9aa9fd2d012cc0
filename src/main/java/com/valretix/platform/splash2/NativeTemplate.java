/*
 * Joins the two halves of a template ad load and shows the result. downloadHtml clears both ready
 * flags and then fetches and unzips the template. setAd merges the global config into the ad's
 * bean, downloads its images when given a context, and computes the icon's colour on a worker
 * thread. Each half finishes by posting to the main-thread handler, which sets its flag and calls
 * checkReady; so the flags are only touched on the main thread, and onReady fires once both are
 * set. Show then adds a full-screen view to the activity and turns the page's events into at most
 * one present and one dismissal per show.
 */
package com.valretix.platform.splash2;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.helper.AdUtils;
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


import org.json.JSONException;
import org.json.JSONObject;

/**
 * The template steps of the "_YS" video and interstitial platforms, done as the splash2 adapters
 * do them: "time" and "htmlUrl" from the appSecret JSON, the template zip downloaded and
 * unzipped, the ad's data with its icon's average colour, and the page shown through
 * SplashNativeView, here full screen over the activity. A load is ready once its template and its
 * ad data are both in place, in either order. onReady and onFailed run on the main thread.
 */
public class NativeTemplate {

    public interface Callback {
        void onReady();

        void onFailed(ValretixAdsError error, String msg);
    }

    private final String logTag;
    // LocalStorage key of the global config that gives the host app's icon, name and description
    private final String globalConfigKey;
    private final Callback callback;
    /**
     * Every callback to the owner and every flag change goes through this main-looper handler,
     * whatever thread the download, unzip or colour work ran on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private String showTime = "";
    private String htmlUrl = "";
    /**
     * Set by downloadHtml and handed to SplashNativeView at show time.
     */
    private String localHtmlPath = "";
    private String appScore = "";
    private String actionText = "";
    /**
     * Replaced by the finished bean in adReady; show stamps our block id on whichever bean is
     * current.
     */
    private NativeAdBean adBean = new NativeAdBean();
    private boolean htmlDownloaded = false;
    private boolean adLoaded = false;
    // the full-screen view of the current show; null before the first show
    private ViewGroup overlay;

    public NativeTemplate(String logTag, String globalConfigKey, Callback callback) {
        this.logTag = logTag;
        this.globalConfigKey = globalConfigKey;
        this.callback = callback;
    }

    /**
     * Reads "time" and "htmlUrl" from appSecret; false when appSecret is empty or no JSON, or
     * either key is missing or htmlUrl is empty.
     */
    public boolean parse(String appSecret) {
        if (TextUtils.isEmpty(appSecret)) {
            Logger.e(logTag, ParameterMessages.getParameterEmptyLogger("appSecret"));
            return false;
        }
        try {
            JSONObject json = new JSONObject(appSecret);
            // getString throws when a key is absent, which is caught below. With
            // {"time":5,"htmlUrl":"a.zip"} both keys are read, and the number is coerced to "5".
            showTime = json.getString("time");
            htmlUrl = json.getString("htmlUrl");
        } catch (JSONException e) {
            Logger.e(logTag, "Failed to parse \"appSecret\" as a JSONObject. Exception is " + e.getMessage());
            return false;
        }
        // A present but empty htmlUrl passes the JSON step and is rejected here.
        if (TextUtils.isEmpty(htmlUrl)) {
            Logger.e(logTag, ParameterMessages.getParameterEmptyLogger("htmlUrl"));
            return false;
        }
        return true;
    }

    /**
     * Starts a load: forgets the last load's halves and fetches the template zip (a zip already
     * on disk counts as fetched), then unzips it.
     */
    public void downloadHtml() {
        // Both flags are cleared first, so ready halves from an earlier load cannot combine with
        // this load's halves.
        htmlDownloaded = false;
        adLoaded = false;
        String destPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + AdUtils.getFileAllNameByUrl(htmlUrl);
        // localHtmlPath, not destPath, is the path that show later hands to SplashNativeView.
        localHtmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + AdUtils.getFileNameByUrl(htmlUrl);
        HttpHelper.getInstance().rangeDownload(htmlUrl, destPath, new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long receivedBytes) {
            }

            @Override
            public void onDownloadFailed(String error) {
                // The template flag stays false, so this load never reaches onReady; the owner
                // gets INTERNAL_ERROR instead.
                fail("Failed to download the template, " + error);
            }

            @Override
            public void onDownloadCompleted() {
                // Unzipping happens on the download's callback thread before the flag is posted,
                // so the template only counts as ready after gunzip returns.
                AdUtils.gunzip(htmlUrl);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        htmlDownloaded = true;
                        checkReady();
                    }
                });
            }
        });
    }

    /**
     * The ad half of a load. With a context the ad's icon and image are downloaded first and
     * their URLs become local paths; without one bean.iconUrl must already be a local file.
     */
    public void setAd(Context context, String blockId, NativeAdBean bean, String score, String action) {
        appScore = score;
        actionText = action;
        // A stored config overrides the bean's icon, app name and description. Without one, or
        // with bad JSON, the bean keeps its own values and the load goes on.
        String configInfo = LocalStorage.getString(globalConfigKey);
        try {
            if (!TextUtils.isEmpty(configInfo)) {
                GlobalConfig config = new GlobalConfig();
                config.decode(new JSONObject(configInfo));
                bean.icon = config.getIcon();
                bean.appName = config.getAppName();
                bean.appDesc = config.getAppDesc();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // With no context there is no download: the bean's iconUrl is decoded as it is, as a local
        // path.
        if (context == null) {
            averageColor(bean);
            return;
        }
        AdxDownloader.getInstance().download(context, blockId, bean, new DownloadCallback() {
            @Override
            public void onDownloadSucceeded(NativeAdBean downloaded) {
                // The bean passed back by the downloader, not the one given, is carried on to the
                // colour step.
                averageColor(downloaded);
            }

            @Override
            public void onDownloadFailed(NativeAdBean downloaded) {
                fail("Failed to download the ad's image or icon.");
            }
        });
    }

    /** The colour is computed on a new thread; a failure leaves it 0 and does not stop the load. */
    private void averageColor(final NativeAdBean bean) {
        // decodeFile returns null when the file is missing or cannot be decoded. The bitmap is
        // read on the calling thread and the colour on the new one.
        new Thread(new AverageColorCalculator(BitmapFactory.decodeFile(bean.iconUrl), new AverageColorCalculator.ColorCallback() {
            @Override
            public void onSuccess(int red, int green, int blue, int alpha) {
                bean.red = red;
                bean.green = green;
                bean.blue = blue;
                adReady(bean);
            }

            @Override
            public void onFailure(String msg) {
                Logger.w(logTag, "Failed to calculate the average color, error msg is " + msg);
                adReady(bean);
            }
        })).start();
    }

    private void adReady(final NativeAdBean bean) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread, so adBean and the flag change together before
                // checkReady reads them.
                adBean = bean;
                adLoaded = true;
                checkReady();
            }
        });
    }

    private void checkReady() {
        // If the template finishes first, htmlDownloaded is true and adLoaded false, so nothing
        // happens; when the ad arrives both are true and onReady fires. The reverse order ends the
        // same way.
        if (htmlDownloaded && adLoaded) {
            callback.onReady();
        }
    }

    private void fail(final String msg) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Both download failures are reported as INTERNAL_ERROR.
                callback.onFailed(ValretixAdsError.INTERNAL_ERROR, msg);
            }
        });
    }

    /** The view the page is shown in, for the SDK's exposure and click calls. */
    public View getView() {
        return overlay;
    }

    /**
     * Shows the page full screen over the activity. The page's close ends the show as COMPLETED,
     * its skip as SKIPPED (both reach the listener as onAdsDismissed); the first of them takes the
     * page away and a later one is ignored. onAdsPresent comes once per show. A page that cannot
     * be shown is taken away before onAdsFailure. All events reach the listener on the main
     * thread.
     */
    public void show(final Activity activity, String ourBlockId, final SplashAdListener listener) {
        // Set on the current bean before the page is built, so the page's bean carries this show's
        // block id.
        adBean.ourBlockId = ourBlockId;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new view is made for each show. overlay points at it before showSplash, so
                // getView gives the page's view to the exposure and click calls.
                final ViewGroup view = new RelativeLayout(activity);
                overlay = view;
                activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                new SplashNativeView().showSplash(activity, view, adBean, localHtmlPath, showTime, appScore,
                        actionText, new SplashAdListener() {
                            // the view reports every finished page load; the show is presented once
                            private boolean presented;

                            @Override
                            public void onAdsReady(String id) {
                            }

                            @Override
                            public void onAdsPresent(String id) {
                                if (!presented) {
                                    presented = true;
                                    listener.onAdsPresent(id);
                                }
                            }

                            @Override
                            public void onAdSkip(long userTime) {
                                // A skip is turned into a dismissal, so it takes the same
                                // once-only path as a close.
                                onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                            }

                            @Override
                            public void onAdsClick(final String id) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        listener.onAdsClick(id);
                                    }
                                });
                            }

                            @Override
                            public void onAdsDismissed(final String id, final ValretixAds.FinishState finishState) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // takeAway succeeds only for the first close or skip, as
                                        // the view has no parent afterwards; later ones reach no
                                        // listener.
                                        if (takeAway(view)) {
                                            listener.onAdsDismissed(id, finishState);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onAdsFailure(String id, ValretixAdsError error, String msg) {
                                takeAway(view);
                                listener.onAdsFailure(id, error, msg);
                            }
                        });
            }
        });
    }

    /** Removes the page's view; false when it was already gone. */
    private static boolean takeAway(View view) {
        // getParent is null once removeView has run, which is what makes a second call return
        // false.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent == null) {
            return false;
        }
        parent.removeView(view);
        return true;
    }
}
