/*
 * Loads and shows one splash ad. The constructor wraps the caller's listener so that each show,
 * click, skip and dismiss is reported before it is passed on, and so that only the first failure
 * gets through. It also starts a 3-second timer that fails the ad if parseData never arrives.
 * parseData takes the first ad, starts a second timer based on the ad's wait time, and calls
 * downloadResource. downloadResource fetches the first image into the splash cache folder, and on
 * completion calls chosePlatformAndShow. That method checks the file, its size and its
 * orientation, then builds the AdxSplashView on the UI thread.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.AdxSplashView;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.ImageUtil;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * SplashAd Controller
 *
 */
public class AdSplashController implements MediationStrategy {
    private static final String TAG = "";
    private Context appContext;
    /**
     * Maps an image URL to its local path while that download is pending. The entry is added
     * before the download starts, so a repeat call for the same URL returns early. It is cleared
     * when the download completes or fails.
     */
    private Map<String, String> downloadedImages;
    private SplashAdListener listener;
    private Activity activity;
    private String blockId;
    private ViewGroup adContainer;
    private AdxSplashView adxSplashView;
    private AdData.AdInfo adInfo;
    private Handler timeoutHandler;
    /**
     * Set by parseData when a non-empty map arrives. The 3-second timer posted in the constructor
     * reports a failure only while this is still false.
     */
    private boolean configReceived;
    /**
     * Set on the UI thread just before the AdxSplashView is built. Each wait-time timer reports a
     * failure only while this is still false.
     */
    private boolean adViewCreated;
    /**
     * True between the download's start and its end. While it is set, chosePlatformAndShow returns
     * before reading the file.
     */
    private boolean imageDownloading;
    /** Set by the first failure passed on; later failures and the show are then dropped. */
    private boolean failed;

    /**
     * The activity must not be null, because getApplicationContext is called on it before the null
     * check further down.
     */
    public AdSplashController(Activity activity, ViewGroup adContainer, String blockId,
                              SplashAdListener delegate) {
        this.appContext = activity.getApplicationContext();
        downloadedImages = new HashMap<String, String>();
        this.adContainer = adContainer;
        this.activity = activity;
        this.blockId = blockId;
        // Sits between the ad view and the caller's delegate: it adds tracking reports around each
        // event and filters out repeated failures.
        this.listener = new SplashAdListener() {
            @Override
            public void onAdsReady(String blockId) {
                //no impl
            }

            @Override
            public void onAdsPresent(String blockId) {
                // Pings each DSP show URL, then reports code "05", then passes the event on. A
                // click does the same with the click URLs and code "06".
                if(adInfo.getEventTraking().getReportDataShowUrls() != null  &&
                        !adInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
                    for(String url : adInfo.getEventTraking().getReportDataShowUrls()) {
                        AdReporter.getInstance().reportToDsp(url);
                    }
                }
                ReportHelper.report(adInfo, AdSplashController.this.blockId, "05");
                if(delegate != null) {
                    delegate.onAdsPresent(blockId);
                }
            }

            @Override
            public void onAdsClick(String blockId) {
                Logger.d(TAG, "onAdClicked");
                if(adInfo.getEventTraking().getReportDataClickUrls() != null  &&
                        !adInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
                    for(String url : adInfo.getEventTraking().getReportDataClickUrls()) {
                        AdReporter.getInstance().reportToDsp(url);
                    }
                }
                ReportHelper.report(adInfo, AdSplashController.this.blockId, "06");
                if(delegate != null) {
                    delegate.onAdsClick(blockId);
                }
            }

            @Override
            public void onAdSkip(long userTime) {
                Logger.d(TAG, "userTime-->" + userTime);
                // The skip time is cast from long to int before it is stored on the ad and
                // reported with code "16". The skip itself is not passed to the delegate.
                adInfo.setpUsedTime((int) userTime);
                ReportHelper.report(adInfo, AdSplashController.this.blockId, "16");

            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState reason) {
                Logger.d(TAG, "onAdDismissed");
                ReportHelper.report(adInfo, AdSplashController.this.blockId, "07");
                if(delegate != null) {
                    delegate.onAdsDismissed(blockId, reason);
                }
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String errorMsg) {
                // Only the first failure reaches the delegate. Setting this flag also stops the
                // UI-thread step in chosePlatformAndShow from building the view.
                if (failed) {
                    return;
                }
                failed = true;
                if(delegate != null) {
                    delegate.onAdsFailure(blockId, error, errorMsg);
                }
            }
        };

        // When the activity is already finishing, no handler is created here. chosePlatformAndShow
        // later sees the null handler and creates one.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        timeoutHandler = new Handler(Looper.getMainLooper());
        final long waitTime  = 3 ;
        Logger.d(TAG, "dsp getConfig waitime-->" + waitTime);
        // The wait of 3 seconds becomes 3000 ms. If parseData has not delivered data by then, the
        // ad fails with a getConfig timeout.
        timeoutHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!configReceived && listener != null) {
                    listener.onAdsFailure(AdSplashController.this.blockId,
                            ValretixAdsError.INTERNAL_ERROR, "SplashAd getConfig getTimeOut");
                }
                Logger.d(TAG, "parseData ticked");
            }
        }, TimeUnit.SECONDS.toMillis(waitTime));
    }

    @Override
    public void load() {

    }

    @Override
    public void onResume() {
        if(adxSplashView != null) {
            adxSplashView.onResume();
        }
    }

    @Override
    public void onPause() {
        if(adxSplashView != null) {
            adxSplashView.onPause();
        }

    }

    @Override
    public void onDestroy() {
        if (timeoutHandler != null) {
            timeoutHandler.removeCallbacksAndMessages(null);
        }
        if(adxSplashView != null) {
            adxSplashView.onDestroy();
        }
    }

    @Override
    public void parseData(Map<String, Object> data) {
        if (data != null && !data.isEmpty()) {
            configReceived = true;
            // Expects an AdData object under the "AdData" key and uses only its first ad info.
            // That ad info is also stored in the field later read by the listener and the view.
            AdData adData= (AdData) data.get("AdData");
            adInfo = adData.getAdInfos().get(0);

            if (activity != null && !activity.isFinishing()) {
                Logger.d(TAG, "waitTime-->" + adInfo.getExtraInfo().getWaitTime());
                // Second timer: with a wait time of 5 it fires after 5000 ms. It fails the ad if
                // the view has not been created by then, whether the image is still downloading or
                // the checks rejected it quietly.
                timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!adViewCreated && listener != null) {
                            listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                                    "SplashAd parseData getTimeOut");
                        }
                        Logger.d(TAG, "parseData ticked");
                    }
                }, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));
            }

            downloadResource(adInfo);
        }
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
        Logger.d(TAG, "downloadResource ThreadName-->" + Thread.currentThread().getName());
        if (adInfo != null) {
            // Reports code "03" before any check, so it is sent even when the URL later proves
            // unusable.
            ReportHelper.report(adInfo, blockId, "03");
            String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
            if (TextUtils.isEmpty(imgUrl)) {
                if(listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
                }
                return;
            }
            String fileName = null;
            try {
                // The file name is the text after the last slash, so "img/ad.png" gives "ad.png".
                // A URL with no slash is used whole. A URL ending in a slash gives an empty name
                // and fails below.
                fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(fileName)){
                if(listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "img fileName is empty");
                }
                return;
            }
            // A download for this URL is already pending; its completion will start the show.
            if (downloadedImages.containsKey(imgUrl)) {
                Logger.d(TAG, "imgUrl is exist");
                return;
            }

            File folder = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!folder.exists()) {
               folder.mkdirs();
            }
            String pathName = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
            // The path put in the map matches what buildLocalImagePath later derives for the same
            // URL, so the show step finds the file the download wrote.
            downloadedImages.put(imgUrl, pathName);
            HttpHelper.getInstance().rangeDownload(imgUrl, pathName, new DownloadListener() {
                @Override
                public void onDownloadStarted() {
                    imageDownloading = true;
                }

                @Override
                public void onDownloadProcess(double percent, long speed) {
                }

                @Override
                public void onDownloadCompleted() {
                    // Reports code "04", then clears the pending state before showing, so the
                    // imageDownloading check in chosePlatformAndShow passes.
                    ReportHelper.report(adInfo, blockId, "04");
                    downloadedImages.clear();
                    imageDownloading = false;
                    chosePlatformAndShow(adInfo);

                }

                @Override
                public void onDownloadFailed(String msg) {
                    imageDownloading = false;
                    downloadedImages.clear();
                    if(listener != null) {
                        listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "img " + msg);
                    }
                }
            });
        }
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        // A handler is created here only when the constructor skipped it. The timer it posts uses
        // the same wait-time rule as the one in parseData.
        if (adInfo != null && timeoutHandler == null) {
            Logger.d(TAG, "chosePlatformAndShow waitTime-->" + adInfo.getExtraInfo().getWaitTime());
            timeoutHandler = new Handler(Looper.getMainLooper());
            timeoutHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!adViewCreated && listener != null) {
                        listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                                "SplashAd show getTimeOut");
                    }
                    Logger.d(TAG, "chosePlatformAndShow ticked");
                }
            }, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));

        }

        // A null ad info returns here, after the optional timer. So does a download still in
        // progress; its completion calls this method again.
        if (adInfo == null || imageDownloading) {
            return;
        }

        AdData.BasicInfo basicInfo = adInfo.getBasicInfo();
        if (basicInfo != null) {
            // For jump types 0 and 7 with no deep link, the ad is dropped when its package is
            // already installed on the device. Other jump types, and ads that carry a deep link,
            // go on to the image checks.
            if(0 == basicInfo.getJumpType()
                    || 7 == basicInfo.getJumpType()){
                if (TextUtils.isEmpty(basicInfo.getDeepLink())) {
                    if (DeviceUtil.isApplicationInstalled(appContext, basicInfo.getPackageName())) {
                        Logger.w(TAG, "The app[packageName=" + basicInfo.getPackageName() + "] is installed.");
                        if (listener != null) {
                            listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                                    basicInfo.getPackageName() + " is installed.");
                        }
                        return;
                    }
                } else {
                    Logger.i(TAG, "The deep link is not null, it is "
                            +  basicInfo.getDeepLink());
                }
            } else {
                Logger.i(TAG, "The jump type is " + basicInfo.getJumpType() +
                        ", not be JUMP_TYPE_SLIENT_DOWNLOAD or JUMP_TYPE_NOTIFICATION.");
            }
        } else {
            Logger.e(TAG, "AdData.BasicInfo is null.");
        }


        // Rebuilds the cached path from the first image URL in the same way downloadResource did.
        String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
        String pathName =  buildLocalImagePath(imgUrl);
        if (TextUtils.isEmpty(pathName)){
            Logger.w(TAG, "");
            if(listener != null) {
                listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
            }
            return;
        }
        File splashImage = new File(pathName);
        // A missing file returns without reporting a failure, so only a pending timer can end the
        // ad.
        if(!splashImage.exists()) {
            return;
        }


        /************* 判断本地图片状态 完整性及是否匹配横竖屏 ******************/
        int[] dimension = ImageUtil.getImageDimenByPathName(splashImage.getAbsolutePath());
        int imgWidth = dimension[0];
        int imgHeight = dimension[1];
        // A width or height of -1 from ImageUtil marks an unreadable file. The file is deleted so
        // that a later attempt downloads it again.
        if(imgWidth == -1 || imgHeight == -1) {
            splashImage.delete();
            if (listener != null) {
                listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                        "img File corruption, delete!!!");
            }
            return;
        }
        // In portrait the image must be at least as tall as it is wide; in landscape, the reverse.
        // For example, a 1080x1920 image passes in portrait and fails in landscape. A square image
        // passes in both.
        if(ScreenUtil.isPortrait(appContext)) {
            if(imgHeight<imgWidth) {
                Logger.w(TAG, "adx splash portrait but imgheight < imgwidth");
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                            "adx splash portrait but imgheight < imgwidth");
                }
                return;
            }
        } else {
            if(imgWidth<imgHeight) {
                Logger.w(TAG, "adx splash landscape but imgWidth < imgheight");
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
                            "adx splash landscape but imgWidth < imgheight");
                }
                return;
            }
        }
        Logger.d(TAG, "imgWidth -->" + imgWidth + " imgHeight-->" + imgHeight);
        int screenWidth = ScreenUtil.getScreenWidth(appContext);
        int screenHeight = ScreenUtil.getScreenHeight(appContext);
        Logger.d(TAG, "screenWidth-->" + screenWidth + " screenHeight-->" + screenHeight);
        // The bitmap is decoded against the full screen width and 1080/1280 of the screen height.
        // On a 1080x1920 screen the target is 1080x1620.
        final Bitmap bitmap = ImageUtil
                .getBitmapFromFile(pathName, screenWidth, (int)(screenHeight * 1080f / 1280f));


        if (activity == null || activity.isFinishing()) {
            return;
        }
        // The view is built on the UI thread. The failed check runs there, so a timeout or error
        // that arrived while decoding stops the view from being shown.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (failed) {
                    return;
                }
                adViewCreated = true;
                AdSplashController.this.adxSplashView = new AdxSplashView(activity, adContainer, AdSplashController.this.adInfo, bitmap, listener);
            }
        });

    }

    /**
     * Builds the local cache path of the image from the file name in its URL.
     */
    private String buildLocalImagePath(String imgUrl) {
        // Derives the path exactly as downloadResource does. It returns null for an empty URL or
        // for one ending in a slash, and the caller reports that as an empty imgUrl.
        String imgPath = null;
        if (!TextUtils.isEmpty(imgUrl)) {
            String fileName = null;
            try {
                fileName = imgUrl.substring(imgUrl.lastIndexOf("/") + 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(fileName)) {
                imgPath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
            }
        }
        return imgPath;
    }

}
