/*
 * Loads Uniplay native ads for several block ids one at a time through the shared AdNative
 * singleton. init records the first listener and url for a block id and queues the id. A
 * main-looper handler loads the head of the queue, and each load callback removes that head and
 * posts the next load. A received ad becomes a NativeAdBean whose assets AdxDownloader downloads;
 * the bean is then cached in NativeCacheManager before onCacheReady. show and click turn the
 * bean's clickUrl back into the ad's index for AdNative.
 */
package com.valretix.platform.nativead;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adx.download.AdxDownloader;
import com.valretix.common.utils.Logger;
import com.valretix.core.bean.TouchInfo;
import com.valretix.listener.AdStatusListener;
import com.valretix.listener.DownloadCallback;
import com.uniplay.adsdk.AdNative;
import com.uniplay.adsdk.AdNativeListener;
import com.uniplay.adsdk.NativeAdInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class UniplayNativeManager {

    public static final String NAME = "Uniplay";
    public static final String VERSION = "5.7.4";

    private static final String LOG_TAG = "ValretixAds_" + NAME + "NativeRealize";
    /**
     * The only message the handler acts on: load the ad at the head of pendingQueue.
     */
    private static final int MSG_LOAD_NEXT = 1;

    private static UniplayNativeManager instance;
    private Context context;
    private Handler handler;
    /**
     * Keyed by block id; init keeps the first listener given for an id and ignores later ones.
     */
    private Map<String, AdStatusListener> listeners = Collections.synchronizedMap(new HashMap<String, AdStatusListener>());
    /**
     * The head stays in the queue while its load runs and is removed only in the load callbacks,
     * which is what holds later ids back.
     */
    private LinkedList<String> pendingQueue = new LinkedList<>();
    /**
     * Maps each block id to the url handed to AdNative.init; as with listeners, only the first url
     * for an id is kept.
     */
    private HashMap<String, String> urlMap = new HashMap<>();


    private UniplayNativeManager() {
        initHandler();
    }

    /**
     * Created once under the class lock, and the handler is bound to the main looper whichever
     * thread makes the first call.
     */
    public static synchronized UniplayNativeManager getInstance() {
        if (instance == null) {
            instance = new UniplayNativeManager();
        }
        return instance;
    }

    private void initHandler() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void dispatchMessage(Message msg) {
                    switch (msg.what) {
                        case MSG_LOAD_NEXT:
                            // An empty queue ends the chain of messages until init adds an id
                            // again.
                            if (!pendingQueue.isEmpty()) {
                                String next = pendingQueue.getFirst();
                                String url = urlMap.get(next);
                                if (!TextUtils.isEmpty(next)) {
                                    loadAd(next, url);
                                } else {
                                    // An empty id is never loaded: drop it and go on to the next.
                                    pendingQueue.removeFirst();
                                    sendEmptyMessage(MSG_LOAD_NEXT);
                                }
                            }
                            break;
                    }
                    super.dispatchMessage(msg);
                }
            };
        }
    }

    public void init(Context ctx, final String url, final String ourBlockId, AdStatusListener adStatusListener) {
        // Only the application context is kept, so the singleton does not hold on to the calling
        // activity.
        this.context = ctx.getApplicationContext();
        // Example: init(ctx, "u1", "A", L1) then init(ctx, "u2", "A", L2) keeps u1 and L1 but
        // queues A twice, so A is loaded twice with u1.
        if (!listeners.containsKey(ourBlockId)) {
            listeners.put(ourBlockId, adStatusListener);
        }
        if (!urlMap.containsKey(ourBlockId)) {
            urlMap.put(ourBlockId, url);
        }
        pendingQueue.add(ourBlockId);
        // A size of 1 after adding means nothing was loading, so the chain starts here; otherwise
        // the running load's callback posts the next message. Example: A queued alone starts at
        // once, while B added during A's load waits until A's callback removes A.
        if (pendingQueue.size() == 1) {
            Message msg = new Message();
            msg.what = MSG_LOAD_NEXT;
            handler.sendMessage(msg);
        }
    }

    private void loadAd(final String blockId, final String url) {
        Logger.i(LOG_TAG, "loadAd:" + blockId + "   " + url);
        // AdNative is one shared instance, so it is re-initialised with this block's url before
        // every load.
        AdNative.getInstance().init(context, url);
        AdNative.getInstance().loadAdNativeData(new AdNativeListener() {

            @Override
            public void onAdFailed(String error) {
                Logger.d(LOG_TAG, "onAdFailed:" + error);

                // The queue advances before the listener hears of the failure, so the next message
                // is already posted even if the listener throws.
                if (!pendingQueue.isEmpty() && pendingQueue.size() > 0) {
                    pendingQueue.removeFirst();
                    Message msg = new Message();
                    msg.what = MSG_LOAD_NEXT;
                    handler.sendMessage(msg);
                }

                if (listeners.containsKey(blockId)) {
                    listeners.get(blockId).onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, error);
                }
            }

            @Override
            public void onAdRecieved(String id, NativeAdInfo nativeAdData) {
                Logger.d(LOG_TAG, "onAdRecieved");
                //出队并加载下一个
                if (!pendingQueue.isEmpty() && pendingQueue.size() > 0) {
                    pendingQueue.removeFirst();
                    Message msg = new Message();
                    msg.what = MSG_LOAD_NEXT;
                    handler.sendMessage(msg);
                }

                // A null ad only advances the queue, and no callback reaches the listener.
                if (nativeAdData != null) {
                    Logger.d(LOG_TAG, "icon：" + nativeAdData.getIcon_url() + "   image:" + nativeAdData.getImage_url()
                            + "   title:" + nativeAdData.getTitle() + "   desc:" + nativeAdData.getDesc());
                    NativeAdBean nativeAdBean = new NativeAdBean();
                    nativeAdBean.platformName = NAME;
                    nativeAdBean.iconUrl = nativeAdData.getIcon_url();
                    nativeAdBean.imageUrl = nativeAdData.getImage_url();
                    nativeAdBean.title = nativeAdData.getTitle();
                    nativeAdBean.desc = nativeAdData.getDesc();
                    nativeAdBean.adId = "";
                    // The ad's index is stored as text and parsed back by show and click; for
                    // example, index 3 becomes "3", and Integer.valueOf gives 3 again.
                    nativeAdBean.clickUrl = nativeAdData.getIndex() + "";
                    nativeAdBean.ourBlockId = blockId;

                    //下载资源
                    AdxDownloader.getInstance().download(context, blockId, nativeAdBean, new DownloadCallback() {
                        @Override
                        public void onDownloadSucceeded(NativeAdBean downloadedBean) {
                            // The bean returned by the downloader is cached, not the one built
                            // above, and only then is the listener told that the cache is ready.
                            NativeCacheManager.getInstance().putNativeBean(blockId, downloadedBean);
                            if (listeners.containsKey(blockId)) {
                                listeners.get(blockId).onCacheReady(blockId);
                            }
                        }

                        @Override
                        public void onDownloadFailed(NativeAdBean downloadedBean) {
                            if (listeners.containsKey(blockId)) {
                                listeners.get(blockId).onAdFailed(blockId, ValretixAdsError.INTERNAL_ERROR, "NativeAdBean DownloadFailed");
                            }
                        }
                    });
                }
            }
        });
    }

    public void show(String clickUrl) {
        Logger.i(LOG_TAG, "show:" + clickUrl);
        try {
            // A clickUrl that is not a number is caught here, so nothing is displayed and the
            // caller gets no error.
            AdNative.getInstance().onDisplay(Integer.valueOf(clickUrl));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * 已过时，不带点击坐标
     */
    @Deprecated
    public void click(String clickUrl) {
        Logger.i(LOG_TAG, "click:" + clickUrl);
        try {
            // Any failure, including a clickUrl that is not a number, is only printed.
            AdNative.getInstance().setOnClickListener(Integer.valueOf(clickUrl));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void click(String clickUrl, TouchInfo touchInfo) {
        Logger.i(LOG_TAG, "new click:" + clickUrl);
        try {
            // Passes the recorded down and up points; a null touchInfo throws inside the try and
            // ends in the generic catch.
            AdNative.getInstance().setOnClickListener(Integer.valueOf(clickUrl), touchInfo.downX, touchInfo.downY, touchInfo.upX, touchInfo.upY);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
