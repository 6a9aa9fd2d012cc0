/*
 * Shows an InMobi native ad's screenshot image as a full-screen splash. preload checks the
 * arguments. Then, on the UI thread, it initializes the InMobi SDK, creates and loads an
 * InMobiNative, and reports ready right after the load call rather than after the load succeeds.
 * When the load succeeds, the listener reads the image URL from the custom ad content and
 * downloads the file. The file is shown in an ImageView that show adds to the caller's container.
 * Download and show may finish in either order, so imagePath carries the file from one to the
 * other.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.Md5Utils;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.thirdparty.InMobiSdkManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Inmobi 开屏广告，以原生广告的图片作为开屏展示
 */
public class InmobiSplash extends BaseSplash {
    private final static String logTag = "ValretixAds_InmobiSplash";
    public static final String VERSION = "7.1.1";
    public static final String NAME = "Inmobi";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    private Activity activity;
    private ViewGroup container;
    private SplashAdListener listener;
    private ImageView imageView;
    // An image downloaded before show() added imageView; show() displays it.
    private String imagePath;
    private Handler handler;
    private InmobiNativeListener nativeListener;
    private InMobiNative inMobiNative;
    /**
     * Read by getStatusCode. It is 0 until preload's UI block runs, 1 just before load(), 2 once
     * load() has been called, and 4 after onAdLoadFailed.
     */
    private int adStatus = 0;
    /**
     * InMobi placement id parsed from the string blockId in preload; for example, "1234" becomes
     * 1234L.
     */
    private long blockId;
    private String appKey = "";
    private String ourBlockId = "";

    @Override
    public int getStatusCode(String ourBlockId) {
        return adStatus;
    }

    /**
     * 预拉取开屏广告
     *
     * @param activity   context(activity)
     * @param appKey     开屏平台appKey
     * @param unused     未使用
     * @param blockId    开屏平台提供的广告位id
     * @param ourBlockId 己方广告位id
     * @param listener   广告监听
     */
    @Override
    public void preload(Activity activity, String appKey, String unused, String blockId, String ourBlockId, SplashAdListener listener) {
        // Checks that the InMobi SDK is on the classpath before any InMobi type is touched, so a
        // missing SDK ends in a THIRD_PARTY_ERROR callback.
        try {
            Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(logTag, "Could not find class <" + CLASS_NAME + ">, please make sure the Inmobi SDK is exist.");
            e.printStackTrace();
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "Could not find <" + CLASS_NAME + ">.");
            }
            return;
        }

        // The checks run in order and stop at the first failure. Each failure calls onAdsFailure
        // when a listener was given, and this call then sets no handler, listener or native ad.
        if (activity == null) {
            Logger.e(logTag, "The param activity is null.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param activity can not be null.");
            }
            return;
        }
        this.activity = activity;
        if (TextUtils.isEmpty(appKey)) {
            Logger.e(logTag, "The param appKey is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param appKey can not be empty.");
            }
            return;
        }
        this.appKey = appKey;
        if (TextUtils.isEmpty(blockId)) {
            Logger.e(logTag, "The param blockId is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param blockId can not be empty.");
            }
            return;
        }
        try {
            // A non-numeric id such as "abc" throws NumberFormatException and is reported as
            // INTERNAL_ERROR, not INVALID_ARGUMENT.
            this.blockId = Long.valueOf(blockId);
        } catch (NumberFormatException e) {
            Logger.e(logTag, "The param blockId is not be formatted.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "The param blockId is error.");
            }
            e.printStackTrace();
            return;
        }
        if (TextUtils.isEmpty(ourBlockId)) {
            Logger.e(logTag, "The param ourBlockId is empty.");
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, "The param ourBlockId is error.");
            }
            return;
        }
        this.ourBlockId = ourBlockId;

        Logger.i(logTag, "InmobiSplash preload:" + appKey + "    " + blockId);
        // Main-thread handler that moves download callbacks onto the UI thread and times the
        // dismissals; it is only created once every check has passed.
        handler = new Handler(Looper.getMainLooper());
        this.listener = listener;

        // Created once and reused across preloads; it reads this object's fields when each
        // callback fires.
        if (nativeListener == null) {
            nativeListener = new InmobiNativeListener();
        }

        // SDK init and InMobiNative creation happen on the UI thread. When preload is itself
        // called there, Activity.runOnUiThread runs the block at once.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                InMobiSdkManager.get().initInMobiSDK(InmobiSplash.this.activity, InmobiSplash.this.appKey);
                inMobiNative = new InMobiNative(InmobiSplash.this.activity, InmobiSplash.this.blockId, nativeListener);
                reportEvent("03");
                adStatus = 1;
                // load() only starts the request and its outcome arrives through nativeListener,
                // so the onAdsReady below does not mean the ad has loaded.
                inMobiNative.load();
                adStatus = 2;
                if (InmobiSplash.this.listener != null) {
                    InmobiSplash.this.listener.onAdsReady(InmobiSplash.this.ourBlockId);
                }
            }
        });
    }

    /**
     * Sends a splash report tagged with the InMobi name and version, passing the event id through
     * as given.
     */
    private void reportEvent(String eventId) {
        AdReporter.ReportEvent event =
                new AdReporter.ReportEvent().setEventType(eventId).setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportSplash(event);
    }

    /**
     * 展示开屏广告
     *
     * @param container 开屏广告容器
     */
    @Override
    public void show(ViewGroup container, String unUsed, String unused2) {
        Logger.i(logTag, "Inmobi_Splash show: " + appKey + " " + unused2);
        // The full-screen ImageView is added at once, with the image if it has already arrived. A
        // COMPLETED dismissal is then scheduled 5000 ms later, whether or not the image has arrived.
        // Without a prior successful preload the handler is null and no dismissal is scheduled.
        addImageView(container);
        // The parked path is taken and cleared first. If addImageView returned early on a null
        // container, showImage parks it in imagePath again.
        if (imagePath != null) {
            String path = imagePath;
            imagePath = null;
            showImage(path);
        }
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportEvent("07");
                    if (listener != null) {
                        listener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, 5000);
        }
    }

    /**
     * 给开屏容器增加image容器
     *
     * @param container 开屏广告容器
     */
    private void addImageView(ViewGroup container) {
        // A null container reports a failure and leaves imageView null, so a downloaded image is
        // only parked in imagePath.
        if (container == null) {
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "InmobiSplash container is null");
            }
            return;
        }
        this.container = container;
        // Uses the activity stored by preload. FIT_XY stretches the image to fill the container
        // whatever its aspect ratio.
        imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setBackgroundColor(Color.TRANSPARENT);
        // A tap is passed to the SDK. The listener only hears of clicks through the SDK callbacks
        // onAdClicked and onUserWillLeaveApplication.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inMobiNative != null) {
                    inMobiNative.reportAdClickAndOpenLandingPage();
                }
            }
        });
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        imageView.setLayoutParams(params);
        this.container.addView(imageView, params);
    }

    /**
     * 下载广告图
     *
     * @param imgUrl 图片URL
     */
    private void downloadImage(String imgUrl) {
        // An empty URL is reported as a failure; this is the case when the ad content has no
        // screenshots entry.
        if (TextUtils.isEmpty(imgUrl) && listener != null) {
            listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
            return;
        }
        // The file name is the MD5 of the URL under the splash root, so the same image URL always
        // maps to the same local file.
        String md5 = Md5Utils.md5(imgUrl);
        final String localPath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + md5;

        HttpHelper.getInstance().rangeDownload(imgUrl, localPath, new DownloadListener() {

            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long length) {
            }

            @Override
            public void onDownloadCompleted() {
                Logger.d(logTag, "OnDownloadCompleted");
                reportEvent("04");
                // showImage touches views, so this callback posts it to the main handler unless it
                // is already running on the main looper.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    showImage(localPath);
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showImage(localPath);
                        }
                    });
                }

            }

            @Override
            public void onDownloadFailed(String msg) {
                Logger.d(logTag, "onDownloadFailed-->" + msg);
                Logger.w(logTag, "Inmobi download failed reason：" + msg);
                if (listener != null) {
                    listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi download failed reason：" + msg);
                }
            }
        });
    }

    /**
     * 展示已下载的广告图
     *
     * @param path 广告图片地址
     */
    private void showImage(String path) {
        // Called from show with the parked path, or from the download callback. Whichever comes
        // second finds imageView set and displays the file.
        if (TextUtils.isEmpty(path) && listener != null) {
            listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi path is error");
            return;
        }
        // The download finished before show, so the path is kept for show to display.
        if (imageView == null) {
            imagePath = path;
            return;
        }
        // Destroyed before the image arrived: nothing is shown.
        if (inMobiNative == null) {
            return;
        }
        File file = new File(path);
        // Decodes the whole file into a bitmap on the main thread. Try-with-resources closes the
        // stream even when opening or decoding fails partway.
        if (file.exists()) {
            try (FileInputStream in = new FileInputStream(path)) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi Path :" + path + " File not founds");
                }
                return;
            }
            // onAdsPresent and the two reports run only after the bitmap has been set on the view.
            if (listener != null) {
                listener.onAdsPresent(null);
            }
            reportEvent("14");
            reportEvent("05");

            // Asks the SDK for its primary view at the container's current width, passing the
            // container as both the convert view and the parent. The returned view is not kept.
            inMobiNative.getPrimaryViewOfWidth(activity, container, container, container.getWidth());

        } else {
            // The file is gone, so nothing is shown and the listener gets a COMPLETED dismissal
            // after 5 seconds (5000 ms).
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                    }
                }
            }, TimeUnit.SECONDS.toMillis(5));
        }
    }


    @Override
    public void onResume() {
        if (inMobiNative != null) {
            inMobiNative.resume();
        }
    }

    @Override
    public void onPause() {
        if (inMobiNative != null) {
            inMobiNative.pause();
        }
    }

    @Override
    public void onDestroy() {
        // The container is cleared only when an InMobiNative exists, and removeAllViews drops
        // every child, not just imageView. Nulling the field makes later onResume and onPause
        // calls do nothing. The pending dismissal and image display are dropped.
        if (handler != null) {
            // A null token matches every callback and message posted to this handler.
            handler.removeCallbacksAndMessages(null);
        }
        if (inMobiNative != null) {
            if (container != null) {
                container.removeAllViews();
            }
            inMobiNative.destroy();
            inMobiNative = null;
        }
    }

    /**
     * Receives the InMobiNative's events. Only load success, load failure and the two click paths
     * act; the other callbacks are empty.
     */
    private class InmobiNativeListener implements InMobiNative.NativeAdListener {

        @Override
        public void onAdLoadSucceeded(@NonNull InMobiNative inMobiNative) {
            Logger.d(logTag, "onAdLoadSucceeded: " + ourBlockId);
            // The image URL comes from the url field of the custom content's screenshots object. A
            // missing object yields "", which downloadImage reports.
            JSONObject customContent = inMobiNative.getCustomAdContent();
            if (customContent != null) {
                Logger.d(logTag, "InMobiNative getAdContent： " + customContent.toString());
                JSONObject screenshots = customContent.optJSONObject("screenshots");
                String imgUrl = screenshots == null ? "" : screenshots.optString("url");
                downloadImage(imgUrl);
            } else {
                // Without custom content nothing is downloaded and no listener callback is made.
                Logger.w(logTag, "InMobi Splash Ad has not custom ad content.");
            }
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative inMobiNative) {
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative inMobiNative) {
        }

        /**
         * Handled the same way as onAdClicked: report event 06, then onAdsClick with a null block
         * id.
         */
        @Override
        public void onUserWillLeaveApplication(InMobiNative inMobiNative) {
            Logger.d(logTag, "onUserLeftApplication");
            reportEvent("06");
            if (listener != null) {
                listener.onAdsClick(null);
            }
        }

        @Override
        public void onAdImpressed(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onAdClicked(@NonNull InMobiNative inMobiNative) {
            reportEvent("06");
            if (listener != null) {
                listener.onAdsClick(null);
            }
        }

        @Override
        public void onAdLoadFailed(@NonNull InMobiNative inMobiNative, @NonNull InMobiAdRequestStatus inMobiAdRequestStatus) {
            Logger.d(logTag, "onAdLoadFailed: " + inMobiAdRequestStatus.getMessage() + " " + inMobiAdRequestStatus.getStatusCode());
            // getStatusCode returns 4 from now on. The SDK's message and status code are only
            // logged and are not passed to the listener.
            adStatus = 4;
            if (listener != null) {
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR, "Inmobi onAdLoadFailed");
            }
        }

        @Override
        public void onMediaPlaybackComplete(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onAdStatusChanged(@NonNull InMobiNative inMobiNative) {
        }

        @Override
        public void onUserSkippedMedia(@NonNull InMobiNative inMobiNative) {
        }
    }
}
