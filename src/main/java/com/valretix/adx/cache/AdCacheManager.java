/*
 * Singleton that takes ads, sorts each by its type code into a FIFO queue, and downloads its
 * materials into the per-type folders named in ValretixAdsConfig: a video plus an html package, an
 * interstitial image plus icon and border, or native images plus an icon. startDownload stores the
 * caller's listener in callbackMap, keyed by the AdInfo, and posts a message to a main-looper
 * Handler. The handler takes the head of the matching queue and starts that type's chain. Each
 * chain gives AdDownloader an inner listener that checks the files on disk before passing success
 * or failure to the stored listener, and it reports stages through ReportHelper. The queues,
 * current ads and native map are plain fields, changed from the handler and from download
 * callbacks.
 */
package com.valretix.adx.cache;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.AdxHelper;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.common.utils.ImageUtil;
import com.valretix.common.utils.Logger;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

/**
 * Ad cache manager: queues ads per type and downloads their materials.
 */

public class AdCacheManager {

    private static final String TAG = "ValretixAds_CacheManager";

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static AdCacheManager instance;
    /**
     * Overwritten by every accepted startDownload call. Only the interstitial orientation check
     * reads it, so that check uses the context of the most recent request.
     */
    private Context context;

    /**
     * Ad cache
     */
    private AdData.AdInfo currentVideoAd;
    /**
     * Set when the handler takes an interstitial off its queue, before its download finishes or
     * fails.
     */
    private AdData.AdInfo currentInterstitialAd;
    /**
     * Native ads keyed by block id. A later ad with the same block id replaces the earlier entry.
     */
    private HashMap<String, AdData.AdInfo> nativeAdMap = new HashMap<>();

    /**
     * The queue
     */
    private LinkedList<AdData.AdInfo> videoQueue = new LinkedList<>();
    /**
     * Each add in enqueue is paired with one posted message, and each message removes at most one
     * ad, so ads leave each queue in arrival order.
     */
    private LinkedList<AdData.AdInfo> interstitialQueue = new LinkedList<>();
    private LinkedList<AdData.AdInfo> nativeQueue = new LinkedList<>();

    /**
     * Handler message types
     */
    private final int MSG_VIDEO     = 1;
    /**
     * These codes must match the cases in both enqueue and dispatchMessage.
     */
    private final int MSG_INTERSTITIAL  = 2;
    private final int MSG_NATIVE    = 3;

    /**
     * Built on the first accepted startDownload. Because it is bound to the main looper, queue
     * removal and download starts run on the main thread.
     */
    private Handler handler;
    /**
     * Holds the caller's listener for each ad that was started. A second startDownload with an
     * equal AdInfo key replaces the earlier listener.
     */
    private Map<AdData.AdInfo,DownloadListener> callbackMap;

    /**
     * private constructor
     */
    private AdCacheManager() {
        // The synchronized wrapper serializes each put from startDownload and each get from the
        // download callbacks.
        callbackMap = Collections.synchronizedMap(new HashMap<AdData.AdInfo,DownloadListener>());
    }

    /**
     * Gets the only instance of the cache manager
     *
     * @return Cache manager unique instance
     */
    public static synchronized AdCacheManager getInstance() {
        // The method is synchronized, so concurrent first calls still create one instance only.
        if (null == instance) {
            instance = new AdCacheManager();
        }
        return instance;
    }

    /**
     * Initializes the message processing
     */
    private void initHandler(){
        if (null == handler){
            // Created once; later calls keep the existing handler and its pending messages.
            handler = new Handler(Looper.getMainLooper()){
                @Override
                public void dispatchMessage(Message msg) {
                    // The base dispatch runs first. handleMessage is not overridden here, so the
                    // work happens in the switch below.
                    super.dispatchMessage(msg);
                    switch (msg.what) {
                        case MSG_VIDEO : //Video download
                            Logger.i(TAG, "DOWNLOAD_VIDEO_NEXTONE: "+videoQueue.size());
                            // An empty queue ignores the message. This covers a retry message
                            // posted after the queue has drained.
                            if (videoQueue.size() > 0){
                                // The current video ad is updated before its download starts, so
                                // getVideoAdInfoCache returns it even if the download later fails.
                                currentVideoAd = videoQueue.getFirst();
                                videoQueue.removeFirst();
                                downloadVideo(currentVideoAd);
                            }
                            break;
                        case MSG_INTERSTITIAL: //Interstitial download
                            Logger.i(TAG,"DOWNLOAD_INTERSTITIAL_NEXTONE: " + interstitialQueue.size());
                            if (interstitialQueue.size() > 0) {
                                currentInterstitialAd = interstitialQueue.getFirst();
                                interstitialQueue.removeFirst();
                                downloadInterstitial(currentInterstitialAd);
                            }
                            break;
                        case MSG_NATIVE: //native download
                            Logger.i(TAG,"DOWNLOAD_NATIVE_NEXTONE: " + nativeQueue.size());
                            if (nativeQueue.size() > 0){
                                AdData.AdInfo adInfo = nativeQueue.getFirst();
                                // The ad is registered by block id before its download starts, so
                                // it shows in getNativeAdInfoCache whether or not its files
                                // arrive.
                                nativeAdMap.put(adInfo.getpBlockId(),adInfo);
                                nativeQueue.removeFirst();
                                downloadNative(adInfo);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    /**
     * Starts the download
     *
     * @param context Context used for the orientation check of interstitial images
     * @param adInfo Ad information bean
     * @param listener Listener notified about the download result, may be null
     */
    public synchronized void startDownload(Context context, AdData.AdInfo adInfo, DownloadListener listener) {

        // Context is checked before adInfo, so a call with both null reports only the context
        // message. With a null listener, a rejected call produces no signal at all.
        if (context == null) {
            if(listener != null){
                listener.onDownloadFailed("context not be null");
            }
        } else if (adInfo == null) {
            if(listener != null){
                listener.onDownloadFailed("AdInfos not be null");
            }
        } else {
            Logger.i(TAG, "startDownload: "+adInfo);
            // Stored for the orientation check in downloadInterstitialResources.
            this.context = context;
            // The listener must be stored before enqueue, because the download callbacks look it
            // up by this key. A null listener is stored too, and every lookup checks for null.
            this.callbackMap.put(adInfo,listener);
            // Must come before enqueue, which posts to the handler.
            initHandler();
            enqueue(adInfo);
        }
    }

    /**
     * Joining the queue of the ad's type
     *
     * @param adInfo
     */
    private void enqueue(AdData.AdInfo adInfo) {

        // Type code 1 means video, 2 interstitial and 5 native. Any other code joins no queue and
        // posts no message, so its stored listener is never called.
        switch (adInfo.getpAdType()) {
            case 1:  //Video ads type
                videoQueue.add(adInfo);
                // Posting instead of downloading here moves the dequeue and the download start
                // onto the main looper, one message per ad.
                Message videoMsg = new Message();
                videoMsg.what = MSG_VIDEO;
                handler.sendMessage(videoMsg);
                break;
            case 2: //interstitial
                interstitialQueue.add(adInfo);
                Message interstitialMsg = new Message();
                interstitialMsg.what = MSG_INTERSTITIAL;
                handler.sendMessage(interstitialMsg);
                break;
            case 5: //native
                nativeQueue.add(adInfo);
                Message nativeMsg = new Message();
                nativeMsg.what = MSG_NATIVE;
                handler.sendMessage(nativeMsg);
                break;
        }
    }

    /**
     * Downloads a video ad's materials and notifies the registered listener when they are ready
     *
     * @param adInfo
     */
    private void downloadVideo(final AdData.AdInfo adInfo) {
        downloadVideoResources(adInfo, new DownloadListener() {
            @Override
            public void onDownloadStarted() {}

            @Override
            public void onDownloadProcess(double percent, long loadedSize) {}

            @Override
            public void onDownloadCompleted() {
                // The video and the html package share this listener, so it can run once per
                // finished file. The checks below decide from the disk whether the whole ad is
                // ready.
                final String videoUrl = adInfo.getExtraInfo().getVideoUrl();
                final String htmlUrl = adInfo.getExtraInfo().getHtmlUrl();
                String videoname = "";
                try {
                    videoname = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                if(TextUtils.isEmpty(videoUrl)|| TextUtils.isEmpty(htmlUrl)){
                    return;
                }

                DownloadListener callback = callbackMap.get(adInfo);

                // For an html URL ending in "zip", both the video and the html file must be
                // present. For any other html URL, only the video must be present. Only then are
                // "04" and completion sent.
                if(isVideoFileExist(videoname)){
                    if(TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())){
                        if(callback != null){
                            callback.onDownloadFailed("AdInfo HtmlUrl is empty");
                        }
                        return;
                    }else{
                        if(adInfo.getExtraInfo().getHtmlUrl().endsWith("zip")){
                            try {
                                String htmlName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                                if(isVideoFileExist(videoname)&&isHtmlFileExist(htmlName)){
                                    ReportHelper.report(adInfo, "04");
                                    if(callback != null){
                                        callback.onDownloadCompleted();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                return;
                            }
                        }else{
                            if(isVideoFileExist(videoname)){
                                ReportHelper.report(adInfo, "04");
                                if(callback != null){
                                    callback.onDownloadCompleted();
                                }
                            }
                        }
                    }
                }


            }

            @Override
            public void onDownloadFailed(String errorMsg) {
                // The failure is passed on to the registered listener; with another video
                // queued, the next one is taken.
                DownloadListener callback = callbackMap.get(adInfo);
                if(callback != null){
                    callback.onDownloadFailed("onDownloadFailed");
                }
                // Only the failure path posts an extra message. If more videos are queued, this
                // takes the next one right away.
                if (videoQueue.size() > 0){
                    Message msg = new Message();
                    msg.what = MSG_VIDEO;
                    handler.sendMessage(msg);
                }
            }
        });
    }

    /**
     * Download video materials and html materials
     *
     * @param adInfo
     * @param listener
     */
    @SuppressLint("LongLogTag")
    private void downloadVideoResources(AdData.AdInfo adInfo , final DownloadListener listener) {
        boolean isVideoExist = false;
        // Both URLs are required up front, even though only a ".zip" html URL leads to a download
        // below.
        if (TextUtils.isEmpty(adInfo.getExtraInfo().getVideoUrl())||TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())) {
            if(listener != null){
                listener.onDownloadFailed("AdInfo videoUrl or HtmlUrl is empty");
            }
            return;
        }

        String videoName = "";
        try {
            // Same last-slash naming as in downloadVideo, so both methods agree on the cached file
            // name.
            videoName = adInfo.getExtraInfo().getVideoUrl().substring(adInfo.getExtraInfo().getVideoUrl().lastIndexOf("/") + 1);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.e(TAG, "iconurl must not be null");
            return;
        }

        // A video already on disk is not fetched again. Otherwise AdDownloader gets the caller's
        // listener, so its completion arrives in downloadVideo's onDownloadCompleted.
        if (isVideoFileExist(videoName)) {
            isVideoExist = true;
        }else{
            String videopath = ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoName;
            AdDownloader.getInstance().download(adInfo.getExtraInfo().getVideoUrl(), videopath, listener);
        }

        // Stage "03" is reported once per attempt, after the video has been found or requested.
        ReportHelper.report(adInfo, "03");
        if(!TextUtils.isEmpty(adInfo.getExtraInfo().getHtmlUrl())){
            // Only a ".zip" html URL is fetched into the html folder.
            if(adInfo.getExtraInfo().getHtmlUrl().endsWith(".zip")){
                String htmlName = "";
                try {
                    htmlName = adInfo.getExtraInfo().getHtmlUrl().substring(adInfo.getExtraInfo().getHtmlUrl().lastIndexOf("/") + 1);
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(TAG, " must not be null");
                    return;
                }

                // When the video and the html package are both cached, completion is signalled
                // directly, without any AdDownloader call.
                if (isHtmlFileExist(htmlName)) { //html resources
                    if(isVideoExist){//video resources
                        if(null != listener){
                            listener.onDownloadCompleted();
                        }
                    }
                } else {
                    String htmlPath = ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName;
                    AdDownloader.getInstance().download(adInfo.getExtraInfo().getHtmlUrl(),htmlPath, listener);
                }
            }else{
                // For a non-zip html URL, only the cached video decides whether completion is
                // signalled here.
                if(isVideoExist){
                    if(null != listener){
                        listener.onDownloadCompleted();
                    }
                }
            }
        }

    }

    /**
     * Creates the video directory, or the html directory if the video directory already exists
     */
    @SuppressLint("LongLogTag")
    public void createCacheFolders() {

        // If the video folder is missing, only it is created on this call. The html folder is
        // created on a call that finds the video folder already there. The results of mkdirs are
        // not checked.
        File videoFile = new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH);
        if (!videoFile.exists()) {
            videoFile.mkdirs();
        } else {
            File htmlFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH);
            if (!htmlFile.exists()) {
                htmlFile.mkdirs();
            }
        }


    }

    /**
     * Determine if video file exists
     * @param videoname
     * @return
     */
    private boolean isVideoFileExist(String videoname){
        // An empty name always gives false. Otherwise the result is the existence of the root path
        // joined with the name.
        return !TextUtils.isEmpty(videoname) && new File(ValretixAdsConfig.AD_VIDEO_ROOT_PATH + videoname).exists();
    }

    /**
     * Determine if html file exists
     * @param htmlName
     * @return
     */
    private boolean isHtmlFileExist(String htmlName){
        return !TextUtils.isEmpty(htmlName) && new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + htmlName).exists();
    }
    /**
     * Returns the video ad taken last from the video queue
     *
     * @return Video cache
     */
    public AdData.AdInfo getVideoAdInfoCache() {
        // Returns null until the handler has taken a first video ad.
        return currentVideoAd;
    }

    /**
     * Downloads an interstitial ad's materials
     *
     * @param adInfo
     */
    private void downloadInterstitial(final AdData.AdInfo adInfo) {
        downloadInterstitialResources(adInfo,
                new DownloadListener() {
                    @Override
                    public void onDownloadProcess(double percent,
                                                  long loadedSize) {}

                    @Override
                    public void onDownloadStarted() {}

                    @Override
                    public void onDownloadCompleted() {
                        // Only the first image URL is checked, because that is the only image
                        // downloadInterstitialResources fetches.
                        String url = adInfo.getExtraInfo().getImgUrls().get(0);
                        String name = "";
                        try {
                            name = AdUtils.getFileAllNameByUrl(url);
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                        if(TextUtils.isEmpty(url)){
                            return;
                        }
                        // "04" and completion are sent only once the image file is found. A
                        // callback fired for a different file finds the state unchanged.
                        if (AdxHelper.getImageFileIsExist(name)) {
                            ReportHelper.report(adInfo, "04");
                            DownloadListener callback = callbackMap.get(adInfo);
                            if (callback != null) {
                                callback.onDownloadCompleted();
                            }
                        }
                    }

                    @Override
                    public void onDownloadFailed(String errorMsg) { //Download failed, download the next one
                        // The failure is passed on to the registered listener; with another
                        // interstitial queued, the next one is taken.
                        DownloadListener callback = callbackMap.get(adInfo);
                        if(callback != null){
                            callback.onDownloadFailed("onDownloadFailed");
                        }
                        // On failure, the next queued interstitial is started at once instead of
                        // waiting for its own message.
                        if (interstitialQueue.size() > 0){
                            Message msg = new Message();
                            msg.what = MSG_INTERSTITIAL;
                            handler.sendMessage(msg);
                        }
                    }
                });
    }

    /**
     * Download interstitial resources
     *
     * @param adInfo
     * @param listener
     */
    private void downloadInterstitialResources(AdData.AdInfo adInfo, final DownloadListener listener) {
        //No picture, do not embark on the subsequent steps
        if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {
            // A missing or empty image list ends the chain before any icon, border or report step.
            if(listener != null){
                listener.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }
        //If it is an interstitial ad, the picture address must be not null
        final String imageUrl = adInfo.getExtraInfo().getImgUrls().get(0);
        if (TextUtils.isEmpty(imageUrl)) {
            if(listener != null){
                listener.onDownloadFailed("imageUrl is empty");
            }
            return;
        }
        String filename= "";
        try {
            // A throw while naming the file returns without calling the listener.
            filename = AdUtils.getFileAllNameByUrl(imageUrl);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // The icon and the border are requested with a null listener, so their results never
        // affect completion of this ad.
        downloadIcon(adInfo);

        downloadBorder(adInfo);
        // Stage "03" is reported after the extra assets are requested and before the main image is
        // checked or fetched.
        ReportHelper.report(adInfo, "03");
        // An image already cached is checked for aspect ratio and completes immediately. Otherwise
        // it is downloaded, and downloadInterstitial's listener checks the disk when it finishes.
        // The ratio check runs only on this cached path.
        if (AdxHelper.getImageFileIsExist(filename)) {
            String filePath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + filename;

            if(!TextUtils.isEmpty(filename)){
                File file = new File(filePath);
                if(!file.exists()){
                    Logger.e(TAG,"interstitial image file is not exists");
                }else{
                    // The first element is the width and the second is the height.
                    int[] sizeInfo = ImageUtil.getImageDimenByPathName(filePath);
                    double scale = 1;
                    int imgWidth = sizeInfo[0];
                    int imgHeight = sizeInfo[1];
                    // In portrait, width/height must be at most 1.5: 720x1280 gives 0.5625 and
                    // passes, 1200x600 gives 2.0 and fails. In landscape it must be at least 1.5:
                    // 1280x720 gives about 1.78 and passes, 800x600 gives about 1.33 and fails.
                    // Exactly 1.5 passes both. A zero height gives Infinity, which fails portrait
                    // and passes landscape.
                    if (ScreenUtil.isPortrait(context)) {
                        Logger.d(TAG,"isPortrait true");
                        scale = imgWidth*(1.0) / imgHeight;
                        if (scale > 1.5) {
                            Logger.e(TAG,"AdxInterstitialView imgWidth/imgHeight > 1.5");
                            if(listener != null){
                                listener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight > 1.5");
                            }
                            return;
                        }
                    } else {
                        Logger.d(TAG,"isPortrait false");
                        scale = imgWidth*(1.0) / imgHeight;
                        if (scale < 1.5) {
                            Logger.e(TAG,"AdxInterstitialView imgWidth/imgHeight <1.5");
                            if(listener != null){
                                listener.onDownloadFailed("AdxInterstitialView imgWidth/imgHeight < 1.5");
                            }
                            return;
                        }
                    }

                    Logger.d(TAG, "scale-->" + scale);
                    if (listener != null) {
                        listener.onDownloadCompleted();
                    }
                }

            }else{
                if(listener != null){
                    listener.onDownloadFailed("IMAGE_URL_ERROR");
                }
            }

        }else{
            // The ad type picks the target folder in downloadFile. Interstitial ads always arrive
            // here as type 2.
            downloadFile(
                    imageUrl,
                    filename,
                    adInfo.getpAdType(),
                    listener);
        }
    }

    /**
     * Download the file into the directory of the ad type
     * @param url
     * @param filename
     * @param adType
     * @param listener
     */
    private void downloadFile(String url, String filename, int adType,DownloadListener listener) {
        // An empty URL reports IMAGE_URL_ERROR to a non-null listener.
        if(TextUtils.isEmpty(url)){
            if(listener != null){
                listener.onDownloadFailed("IMAGE_URL_ERROR");
            }
        }
        // Type 2 saves into the interstitial folder and type 5 into the native folder. For any
        // other type nothing is downloaded and the listener is never called.
        if(adType == 2){
            String filepath = ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + filename;
            AdDownloader.getInstance().download(url,filepath,listener);
        }else if(adType == 5){
            String filepath = ValretixAdsConfig.AD_NATIVE_ROOT_PATH + filename;
            AdDownloader.getInstance().download(url,filepath,listener);
        }
    }

    /**
     * To download the icon
     * @param adInfo
     */
    private void downloadIcon(AdData.AdInfo adInfo) {
        if(!TextUtils.isEmpty(adInfo.getBasicInfo().getIconUrl())){
            String iconname = "";
            try {
                iconname = AdUtils.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            // Only a missing icon is fetched. Its result is not observed, because the listener is
            // null.
            if(!AdxHelper.getImageFileIsExist(iconname)){
                Logger.d(TAG,"icon download url: "+adInfo.getBasicInfo().getIconUrl());
                downloadFile(adInfo.getBasicInfo().getIconUrl(),iconname,adInfo.getpAdType(), null);
            }
        }
    }

    /**
     * To download the border
     * @param adInfo
     */
    private void downloadBorder(AdData.AdInfo adInfo) {
        // Only border values starting with "http", which includes "https", are treated as
        // downloadable URLs.
        if(!TextUtils.isEmpty(adInfo.getExtraInfo().getBorder()) && adInfo.getExtraInfo().getBorder().startsWith("http")){
            Logger.d(TAG,"border download url: "+adInfo.getExtraInfo().getBorder());
            String bordername = "";
            try {
                bordername = AdUtils.getFileAllNameByUrl(adInfo.getExtraInfo().getBorder());
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }

            if(!AdxHelper.getImageFileIsExist(bordername)){
                downloadFile(adInfo.getExtraInfo().getBorder(),bordername,adInfo.getpAdType(), null);
            }
        }
    }


    /**
     * Returns the interstitial ad taken last from the interstitial queue
     *
     * @return Interstitial cache, null if none has been taken yet
     */
    public AdData.AdInfo getInterstitialAdInfoCache() {
        // Returns null until the handler has taken a first interstitial.
        return currentInterstitialAd;
    }



    /**
     * To download the native materials
     *
     * @param adInfo
     */
    private void downloadNative(final AdData.AdInfo adInfo) {
        downloadNativeResources(adInfo, new DownloadListener() {
            @Override
            public void onDownloadProcess(double percent, long loadedSize) {

            }

            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadCompleted() { //Completed successfully
                // This listener runs once for each finished native file. Each time it counts the
                // images present in the native folder. When all are present, it also checks the
                // icon. For example, with 3 images the stored listener is called only when all 3
                // and the icon are on disk.
                int count = 0;
                int total = adInfo.getExtraInfo().getImgUrls().size();
                for(String url:adInfo.getExtraInfo().getImgUrls()){
                    String name = AdUtils.getFileAllNameByUrl(url);
                    // This uses the class's own full-path check, so the native folder path is
                    // joined with the name here.
                    if(getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + name)){
                        count++;
                        //All images are present, check the icon too
                        if(count == total){
                            String iconname = AdUtils.getFileAllNameByUrl(adInfo.getBasicInfo().getIconUrl());

                            if(getImageFileIsExist(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + iconname)){
                                DownloadListener callback = callbackMap.get(adInfo);
                                if(callback != null){
                                    callback.onDownloadCompleted();
                                }
                            }
                        }
                    }


                }
            }

            @Override
            public void onDownloadFailed(String errorMsg) {

                // The downloader's errorMsg is passed on unchanged. No message is posted for the
                // next native ad.
                DownloadListener callback = callbackMap.get(adInfo);
                if(callback != null){
                    callback.onDownloadFailed(errorMsg);
                }
            }
        });
    }


    /**
     * To download the native materials
     *
     * @param adInfo
     * @param listener
     */
    private void downloadNativeResources(AdData.AdInfo adInfo, final DownloadListener listener) {

        // With no images, nothing is reported and nothing is downloaded.
        if (adInfo.getExtraInfo().getImgUrls() == null || adInfo.getExtraInfo().getImgUrls().size() < 1) {

            if(listener != null){
                listener.onDownloadFailed("AdInfo imgUrl is empty");
            }
            return;
        }

        // This overload of report also passes the block id.
        ReportHelper.report(adInfo, adInfo.getpBlockId(), "03");
        String iconUrl = adInfo.getBasicInfo().getIconUrl();
        // A missing icon URL reports failure, but the images below are still downloaded. Because
        // the icon can never be found, the completion check in downloadNative never succeeds.
        if (TextUtils.isEmpty(iconUrl)) {
            if(listener != null){
                listener.onDownloadFailed("iconUrl is empty");
            }
        } else {
            // Native ads always have type 5, so the icon goes to the native folder. There is no
            // cache check here, so it is requested on every attempt.
            String filename = AdUtils.getFileAllNameByUrl(iconUrl);
            downloadFile(iconUrl, filename, adInfo.getpAdType(), new DownloadListener() {
                @Override
                public void onDownloadProcess(double percent, long loadedSize) {}
                @Override
                public void onDownloadStarted() {}
                @Override
                public void onDownloadCompleted() {
                    if(listener != null){
                        listener.onDownloadCompleted();
                    }
                }
                @Override
                public void onDownloadFailed(String errorMsg) {
                    if(listener != null){
                        listener.onDownloadFailed(errorMsg);
                    }
                }
            });
        }

        // Each image is requested without an existence check. Every finish or failure is passed to
        // the listener, which repeats the all-files check.
        for (String url : adInfo.getExtraInfo().getImgUrls()) {
            String name = "";
            try {
                name = AdUtils.getFileAllNameByUrl(url);
            } catch (Exception e) {
                e.printStackTrace();
                // A URL whose name cannot be derived is skipped, and the remaining images are
                // still requested.
                continue;
            }
            if (!TextUtils.isEmpty(name)) {

                downloadFile(url,name,adInfo.getpAdType(), new DownloadListener() {
                    @Override
                    public void onDownloadProcess(double percent, long loadedSize) {}
                    @Override
                    public void onDownloadStarted() {}
                    @Override
                    public void onDownloadCompleted() {
                        if(listener != null){
                            listener.onDownloadCompleted();
                        }
                    }
                    @Override
                    public void onDownloadFailed(String errorMsg) {
                        if(listener != null){
                            listener.onDownloadFailed(errorMsg);
                        }
                    }
                });
            }
        }
    }



    /**
     * Returns the native ads taken from the native queue
     *
     * @return Native ad information keyed by block id
     */
    public Map<String, AdData.AdInfo> getNativeAdInfoCache() {
        // Returns the field itself, not a copy, so callers see ads the handler adds later.
        return nativeAdMap;
    }

    /**
     * check whether the image exists or not
     * @param imagePath
     * @return
     */
    public static boolean getImageFileIsExist(String imagePath){
        // Takes a full path, unlike the name-based checks above. An empty path gives false.
        return !TextUtils.isEmpty(imagePath) && new File(imagePath).exists();

    }
}
