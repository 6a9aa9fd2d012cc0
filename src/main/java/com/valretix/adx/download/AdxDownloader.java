/*
 * One Job per bean starts the icon and image downloads side by side and counts them off as they
 * complete. Job merges the two listener streams into one result: both completions mean success,
 * and the first failure wins and silences the rest. The bean's URL fields are overwritten with the
 * local paths only on success, just before the callback.
 */
package com.valretix.adx.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.BaseAdxAd;
import com.valretix.common.utils.Logger;
import com.valretix.listener.DownloadCallback;


/**
 * Downloads a native bean's icon and image into AD_NATIVE_ROOT_PATH. When both are there, their
 * fields hold the local paths and onDownloadSucceeded is called; otherwise onDownloadFailed. The
 * callback comes once, on the main thread.
 */
public class AdxDownloader {

    private static final String TAG = "ValretixAds_AdxDownloader";

    private static final AdxDownloader INSTANCE = new AdxDownloader();

    /**
     * Results are posted to the main looper, so callers get them on the UI thread whatever thread
     * HttpHelper calls back on.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static AdxDownloader getInstance() {
        return INSTANCE;
    }

    public void download(Context context, String blockId, NativeAdBean bean, DownloadCallback callback) {
        Logger.d(TAG, "download for " + blockId + ": " + bean.iconUrl + " " + bean.imageUrl);
        Job job = new Job(bean, callback);
        // localPath gives null for a URL without a file name. In that case no download starts, and
        // the failure still arrives posted to the main thread.
        if (job.iconPath == null || job.imagePath == null) {
            job.onDownloadFailed("The icon or image URL is empty");
            return;
        }
        HttpHelper.getInstance().rangeDownload(bean.iconUrl, job.iconPath, job);
        HttpHelper.getInstance().rangeDownload(bean.imageUrl, job.imagePath, job);
    }

    /** The two downloads of one bean. */
    private class Job implements DownloadListener {
        private final NativeAdBean bean;
        private final DownloadCallback callback;
        private final String iconPath;
        private final String imagePath;
        /**
         * Counts the downloads not yet completed. A value of 0 means the job has already reported,
         * either success or failure. It is read and written only under the Job's lock.
         */
        private int left = 2;

        Job(NativeAdBean bean, DownloadCallback callback) {
            this.bean = bean;
            this.callback = callback;
            iconPath = BaseAdxAd.localPath(ValretixAdsConfig.AD_NATIVE_ROOT_PATH, bean.iconUrl);
            imagePath = BaseAdxAd.localPath(ValretixAdsConfig.AD_NATIVE_ROOT_PATH, bean.imageUrl);
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadProcess(double percent, long speed) {
        }

        @Override
        public void onDownloadCompleted() {
            synchronized (this) {
                // The first completion takes left from 2 to 1 and returns; the second takes it to
                // 0 and reports success. Once left is 0, any further call returns at once.
                if (left <= 0 || --left > 0) {
                    return;
                }
            }
            handler.post(new Runnable() {
                @Override
                public void run() {
                    bean.iconUrl = iconPath;
                    bean.imageUrl = imagePath;
                    callback.onDownloadSucceeded(bean);
                }
            });
        }

        @Override
        public void onDownloadFailed(String msg) {
            synchronized (this) {
                if (left <= 0) {
                    return;
                }
                // Zeroing left turns the other download's later completion or failure into a
                // no-op, so only one callback is ever posted.
                left = 0;
            }
            Logger.w(TAG, "download failed: " + msg);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onDownloadFailed(bean);
                }
            });
        }
    }
}
