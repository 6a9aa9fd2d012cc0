/*
 * Preloads video ads across third-party platforms chosen by the video config, answers whether a
 * block is ready, and shows an ad on one platform. init stores the activity and listener, then
 * either preloads at once or syncs the aggregation config, whose completion callback starts
 * preloading. Preloading walks the priority queue or the generic queue, resolves each entry to a
 * platform instance and calls its preload with a listener that forwards events to the developer's
 * listeners. isReady, show and that listener share the singleton's state: the weak activity, the
 * listeners, notReadyCount and the per-block ready flags. Video starts, isReady misses and
 * connectivity changes each trigger another round of config loading or preloading.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.valretix.IValretixAdsLenovoListener;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.BlockConfig;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.PrioritConfig;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.core.ConfigCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.app.ActivityTracker;
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.VideoConfigManager;
import com.valretix.factory.VideoPlatformManager;
import com.valretix.listener.VideoAdListener2;
import com.valretix.platform.video.BaseVideoPlatform;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description ：视频广告的管理类，管理视频广告的预加载以及展示
 */

public final class VideoAdManager {
    private static final String TAG = "ValretixAds_" + VideoAdManager.class.getSimpleName();
    /* 利用静态内部类创建单例 */
    private static final class InstanceHolder {
        /**
         * Built when get() first touches InstanceHolder; class initialization runs only once, so
         * every caller shares this one instance.
         */
        private static final VideoAdManager INSTANCE = new VideoAdManager();
    }

    /**
     * Passed through preloadPlatform into the preload listener, so onVideoStarted can tell which
     * show-limit key to update for the platform block that played.
     */
    private static final int PRIORITY_BLOCK_TYPE = 1;
    private static final int GENERIC_BLOCK_TYPE = 2;
    //调用show接口的最小时间间隔
    private static final long SHOW_INTERVAL_MS = 2 * 1000;
    //调用getCacheReady接口的最小时间间隔
    private static final long CACHE_INTERVAL_MS = 2 * 1000;

    /* 弱引用持有当前Activity */
    private WeakReference<Activity> activityRef;
    /* 视频的配置管理类 */
    private VideoConfigManager configManager;
    /* 由开发者设置的回调函数 */
    private IValretixAdsListener listener;
    /**
     * Holds a listener of the extended subtype; setListener puts any one listener into only one of
     * the two fields, and both fields are checked before each callback.
     */
    private IValretixAdsLenovoListener lenovoListener;
    /**
     * Counts isReady calls in a row that reached the cache check and found nothing cached; a hit
     * resets it to 0. preloadVideoAds uses the priority queue only while this is at most 3, so the
     * fourth miss in a row switches preloading to the generic queue.
     */
    private int notReadyCount = 0;
    //是否初始化
    private boolean initialized = false;
    /* 是否加载完聚合配置 */
    private boolean aggregationLoaded = false;
    /**
     * Maps our block id to the last isReady result; show skips its own cache check when the entry
     * is true.
     */
    private HashMap<String, Boolean> readyFlags = new HashMap<>();
    //上次调用getCacheReady的时间
    private long lastReadyTime = 0;
    //上次调用show的时间
    private long lastShowTime = 0;
    //isReady的返回值集合
    private HashMap<String, Boolean> readyHistory = new HashMap<>();
    /**
     * Computed once, while the singleton is being built, then logged by initVideoAd and sent with
     * every aggregation config sync.
     */
    private String platformList = VideoPlatformManager.getInstance().judgeThirdPartyPlatform();

    //ConnectivityManager.CONNECTIVITY_ACTION作为onMessageReceived的key
    public void onMessageReceived(String key) {
        //SDK未初始化
        if (!ValretixAds.isSdkReady()) {
            // Network events do nothing until both the SDK and this manager are initialized;
            // initialized only becomes true in initVideoAd, at the end of init.
            Logger.d(TAG, "ValretixAds onMessageReceived is not initialized");
        } else if (!initialized) {
            Logger.d(TAG, "ValretixVideoAd onMessageReceived is not initialized");
        } else {
            // Only the connectivity-change action is acted on, and only while a connection is up;
            // a null key is logged as bad input and any other key is ignored.
            if (key != null) {
                //网络广播事件
                if (key.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                    //有网络连接
                    if (NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
                        //获取缓存的全局配置
                        String globalConfig = LocalStorage.getString("video_global_config", "");
                        //缓存的全局配置或聚合配置为空
                        if (TextUtils.isEmpty(globalConfig) || getConfigManager() == null || getConfigManager().getAppBlockInfo() == null) {
                            // Config is fetched again when the cached global config string is
                            // empty or the config manager or its app block info is missing;
                            // otherwise config is in hand and only preloading runs.
                            Logger.i(TAG, "Have network, loadVideoAdAggregationConfig");
                            //加载聚合配置
                            loadAggregationConfig();
                        } else {
                            //预加载广告视频流
                            Logger.i(TAG, "Have network, have config, downloadVideoAd");
                            //获取三方平台的id集合
                            getConfigManager().getThirdPartyList();
                            // getThirdPartyList runs first for its effect on the config manager,
                            // in the same order as the aggregation callback in
                            // loadAggregationConfig.
                            preloadVideoAds();
                        }
                    }
                }
            } else {
                Logger.w(TAG, "onMessageReceived params error!!!");
            }
        }
    }

    private VideoAdManager() {
    }

    /**
     * Only way to reach the manager, since the constructor is private.
     */
    public static VideoAdManager get() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Activity and listener are stored before any loading starts, because preloadOrLoadConfig may
     * reach loadAdOnPlatform, which needs the activity and forwards events to the listeners.
     */
    public void init(Activity activity, IValretixAdsListener listener) {
        setActivity(activity);
        setListener(listener);
        preloadOrLoadConfig();
        initVideoAd();
    }

    private void setActivity(Activity activity) {
        // The old reference is cleared and replaced; show also calls this, so the latest activity
        // passed to show becomes the host for later preloads.
        if (activityRef != null) {
            activityRef.clear();
        }
        // Held weakly so a destroyed activity can still be collected; loadAdOnPlatform stops a
        // preload when get() returns null.
        activityRef = new WeakReference<>(activity);
    }

    private void setListener(IValretixAdsListener listener) {
        // A listener of the extended subtype goes only into lenovoListener, so no callback reaches
        // it twice; the other field keeps any value stored by an earlier init.
        if (listener instanceof IValretixAdsLenovoListener) {
            lenovoListener = (IValretixAdsLenovoListener) listener;
        } else {
            this.listener = listener;
        }
    }

    private void initVideoAd() {
        Logger.i(TAG, "Video Ad Platform List : " + platformList);
        // The guard makes event "15" go out only on the first init; later init calls still log the
        // platform list.
        if (!initialized) {
            reportEvent("15", "");
            initialized = true;
        }
    }

    private void reportEvent(String eventType, String blockId) {
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(eventType);
        // Callers pass an empty block id for events that concern no block, and then no block id is
        // set on the event.
        if (!TextUtils.isEmpty(blockId)) {
            reportEvent.setBlockId(blockId);
        }
        AdReporter.getInstance().reportVideo(reportEvent);
    }

    /**
     * Chooses between loading config and preloading, and is called from init, from each isReady
     * miss and from each video start.
     */
    private void preloadOrLoadConfig() {
        VideoConfigManager configManager = getConfigManager();
        //全局配置已经加载且没有超时，则执行预加载；否则需要加载聚合配置并准备预加载
        if (configManager != null) {
            GlobalConfig globalConfig = configManager.getGlobalConfig();
            // A missing or timed-out global config is fetched again through the aggregation sync,
            // after event "01"; a fresh one lets preloading start at once.
            if (globalConfig == null || globalConfig.isTimeout()) {
                reportEvent("01", "");
                loadAggregationConfig();
            } else {
                preloadVideoAds();
            }
        } else {
            reportEvent("01", "");
            loadAggregationConfig();
        }
    }

    private void loadAggregationConfig() {
        // Preloading after a sync starts only in onComplete, so it runs once the new config is in
        // place.
        ConfigCallback configCallback = new ConfigCallback() {

            @Override
            public void onComplete(Object... objects) {
                Logger.i(TAG, "加载聚合配置完成...");
                aggregationLoaded = true;
                //聚合请求完成
                reportEvent("02", "");
                //获取配置完成后，获取所有Video平台的信息
                getConfigManager().getThirdPartyList();
                preloadVideoAds();
            }

            @Override
            public void onError(int code, String msg) {
                Logger.i(TAG, "加载聚合配置失败...");
                // Nothing is retried here; a later isReady miss, video start or connectivity event
                // goes back through config loading.
                aggregationLoaded = false;
            }
        };
        // Uses the same type argument 1 that getConfigManager passes to getConfigProcessor.
        ConfigManager.getInstance().syncAggregationConfig(1, platformList, configCallback);
    }

    //判断当前网络环境是否支持预加载
    private boolean checkNetworkAllowed() {
        // Returns false only when a global config exists, its supported network type is 0 and the
        // current network is not Wi-Fi; with no global config, or any other type, preloading is
        // allowed.
        GlobalConfig globalConfig = getConfigManager().getGlobalConfig();
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0
                && NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(SdkContext.sApplicationContext)) {
            Logger.w(TAG, "Preload does not support the cellular network");
            return false;
        }
        return true;
    }

    /**
     * Issues preloads for the entries of one queue in the config manager; the preload calls
     * themselves run asynchronously through each platform.
     */
    private void preloadVideoAds() {
        Logger.i(TAG, "准备下载广告素材...");
        //判断网络环境是否支持预加载，目前只保留了WIFI才允许预加载的开关
        if (!checkNetworkAllowed()) {
            Logger.i(TAG, "Return, checkGlobalNetworkEnv is false.");
            return;
        }
        //获取VideoConfigManager
        VideoConfigManager videoConfigManager = getConfigManager();
        if (videoConfigManager == null) {
            Logger.i(TAG, "Return, videoConfigManager is null.");
            return;
        }
        // Each queue entry names a third-party platform, and this map turns that name into the app
        // key and secret used to load it.
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = videoConfigManager.getThirdPartyAppInfo();
        if (thirdPartyAppInfoMap == null || thirdPartyAppInfoMap.isEmpty()) {
            Logger.i(TAG, "Return, thirdPartyAppInfoMap is empty.");
            return;
        }
        // Example: with a non-empty priority list and notReadyCount 3, every priority entry is
        // preloaded; at 4 the generic list is used instead, even if priority entries remain.
        List<PrioritConfig> notReadyPriorit = videoConfigManager.getNotReadyPriorit();
        //执行优先队列
        if (!notReadyPriorit.isEmpty() && notReadyCount <= 3) {
            Logger.i(TAG, "执行优先广告队列");
            for (PrioritConfig prioritConfig : notReadyPriorit) {
                if (prioritConfig != null) {
                    String thirdPartyName = prioritConfig.getThirdPartyName();
                    //获取每个广告位的三方id
                    String thirdPartyBlocksId = prioritConfig.getThirdPartyBlockId();
                    Logger.i(TAG, "prior ad list, third-party block id =======> " + thirdPartyBlocksId);
                    preloadPlatform(thirdPartyAppInfoMap.get(thirdPartyName), thirdPartyBlocksId, videoConfigManager, PRIORITY_BLOCK_TYPE);
                }
            }
        } else { //执行一般队列
            Logger.i(TAG, "执行一般广告队列");
            // Both loops skip null entries and hand each platform block id to preloadPlatform with
            // the matching block type.
            List<BlockConfig> notReadyPlatform = videoConfigManager.getNotReadyNormal();
            if (!notReadyPlatform.isEmpty()) {
                for (BlockConfig config : notReadyPlatform) {
                    if (config != null) {
                        String thirdPartyName = config.getThirdPartyName();
                        String thirdPartyBlocksId = config.getThirdBlockId();
                        Logger.i(TAG, "generic ad list, third-party block id =======> " + thirdPartyBlocksId);
                        preloadPlatform(thirdPartyAppInfoMap.get(thirdPartyName), thirdPartyBlocksId, videoConfigManager, GENERIC_BLOCK_TYPE);
                    }
                }
            } else {
                Logger.i(TAG, "一般广告队列为空");
            }
        }
    }

    /**
     * Resolves the platform instance and its app secret, then hands off to loadAdOnPlatform.
     */
    private void preloadPlatform(ThirdPartyAppInfo appInfo, String blockId, VideoConfigManager videoConfigManager, int adType) {
        if (videoConfigManager.getThirdPartyBlockInfos().isEmpty()) {
            Logger.e(TAG, "[PRELOAD_ERROR] The thirdPartyBlockInfoMap is empty.");
            return;
        }
        //三方平台名称
        String name = appInfo.getThirdPartyName();
        if (TextUtils.isEmpty(name)) {
            Logger.e(TAG, "[PRELOAD_ERROR] The thirdPartyName is empty.");
            return;
        }
        //拿到对应三方平台的一个实例
        BaseVideoPlatform videoAdPlatform = VideoPlatformManager.getInstance().getPlatform(name);
        if (videoAdPlatform == null) {
            videoAdPlatform = VideoPlatformManager.getInstance().createAdPlatform(name);
        }
        //不存在该平台的实体类
        if (videoAdPlatform == null) {
            Logger.e(TAG, "[PRELOAD_ERROR] Can not find third-party video AD platform, name is " + name);
            return;
        }
        int statusCode = videoAdPlatform.getStatusCode();
        //缓存已经加载或正在加载中，不做处理
        if (statusCode == 1 || statusCode == 2) {
            Logger.i(TAG, "Third-party video platform " + name + " is loading or ready.");
            return;
        }
        String appSecret = "";
        // Platforms whose name ends in "_YS" need the global config to build their secret, so a
        // null global config stops the preload for that platform.
        if (name.endsWith("_YS")) {
            GlobalConfig globalConfig = videoConfigManager.getGlobalConfig();
            if (globalConfig == null) {
                Logger.e(TAG, "The third-party video platform is XXX_YS, but global config is null.");
                return;
            }
            appSecret = templateAppSecret(appInfo.getThirdPartyAppsecret(), globalConfig);
        } else {
            appSecret = appInfo.getThirdPartyAppsecret();
        }
        //加载广告
        loadAdOnPlatform(name, appInfo.getThirdPartyAppkey(), blockId, appSecret, adType);
    }

    /**
     * What a platform whose name ends in "_YS" gets as its app secret: a JSON object holding the
     * app secret, template show time and template URL. If building it throws, it is empty and
     * loading still goes on.
     */
    static String templateAppSecret(String appSecret, GlobalConfig globalConfig) {
        // The result is a JSON object with the three keys appSecret, time and htmlUrl, filled from
        // the secret and the global config's template show time and URL.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("appSecret", appSecret);
            jsonObject.put("time", globalConfig.getTemplateShowTime());
            jsonObject.put("htmlUrl", globalConfig.getTemplateUrl());
            return jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Starts one platform's preload, whose listener forwards every ad event to both developer
     * listeners.
     */
    private void loadAdOnPlatform(final String name, String appKey, final String blockId, String appSecret, final int adType) {
        // Preloading needs a live activity; if it is gone, this platform is skipped until a later
        // trigger.
        if (activityRef == null || activityRef.get() == null) {
            Logger.w(TAG, "Activity is destroyed, the platform " + name + " preloading interrupt.");
            return;
        }
        // The platform is looked up again by name; a null result drops the preload without
        // logging.
        final BaseVideoPlatform videoAdPlatform = VideoPlatformManager.getInstance()
                .getPlatform(name);
        if (videoAdPlatform == null) {
            return;
        }
        Logger.p(775, videoAdPlatform.getClass().getSimpleName() + " " + blockId);
        Logger.p(769, "preload   " + videoAdPlatform.getClass().getSimpleName() + "   " + "加载");
        videoAdPlatform.preload(activityRef.get(), appKey, blockId, appSecret, new VideoAdListener2() {

            @Override
            public void onAdLoaded(String id) {
                // Here the outer blockId is the platform block id given to preload, while id comes
                // from the platform and is what the listeners receive.
                Logger.p(774, videoAdPlatform.getClass().getSimpleName() + " " + blockId);
                if (listener != null) {
                    listener.onAdsReady(id);
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsReady(id);
                }
            }

            @Override
            public void onAdLoadFailed(String id, ValretixAdsError valretixAdsError, String message) {
                // The platform's own error only reaches the log; listeners always get
                // INTERNAL_ERROR with the message "video error".
                Logger.p(776, videoAdPlatform.getClass().getSimpleName() + " " + blockId);
                Logger.p(777, videoAdPlatform.getClass().getSimpleName() + " " + blockId + " " + valretixAdsError.name());
                if (listener != null) {
                    listener.onAdsFailure(id, ValretixAdsError.INTERNAL_ERROR, "video error");
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsFailure(id, ValretixAdsError.INTERNAL_ERROR, "video error");
                }
            }

            /**
             * 此处进行广告播放开始时的处理：
             * 1、更新展示次数
             * 2、重新预加载
             */
            @Override
            public void onVideoStarted(String blockId, String tid) {
                // In this and the callbacks below, blockId is the callback's parameter, which
                // shadows the platform block id captured from loadAdOnPlatform.
                Logger.d(TAG, "onVideoStarted:" + blockId + "   " + tid);
                if (listener != null) {
                    listener.onAdsPresent(blockId);
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsPresent(blockId);
                }
                //更新播放次数部分
                ShowLimitManager.updateShowLimit(blockId);
                // Example: with tid "abc", a priority-queue load updates "videoabcpriorit" and a
                // generic one updates "videoabc", besides the plain blockId updated above.
                if (adType == PRIORITY_BLOCK_TYPE) { //刷新优先队列
                    ShowLimitManager.updateShowLimit("video" + tid + "priorit");

                } else { //刷新一般队列
                    ShowLimitManager.updateShowLimit("video" + tid);
                }
                //重新预加载
                preloadOrLoadConfig();
            }

            @Override
            public void onLenovoVideoStart(String adId) {

                // This start event goes only to the extended listener; the plain listener is not
                // called.
                if (lenovoListener != null) {
                    lenovoListener.onLenovoStart(adId);
                }
            }

            @Override
            public void onVideoFinished(String blockId, boolean isCompletePlay) {
                // A complete play maps to COMPLETED and any other finish to SKIPPED, for both
                // listeners.
                Logger.d(TAG, "onVideoFinished:" + blockId + "   " + isCompletePlay);
                if (listener != null) {
                    if (isCompletePlay) {
                        listener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                    } else {
                        listener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                    }
                }
                if (lenovoListener != null) {
                    if (isCompletePlay) {
                        lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.COMPLETED);
                    } else {
                        lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
                    }
                }
            }

            @Override
            public void onVideoClicked(String blockId) {
                if (listener != null) {
                    listener.onAdsClick(blockId);
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsClick(blockId);
                }
            }

            @Override
            public void onPlayFailed(String blockId) {
                // A playback failure reaches both listeners as a dismissal with state ERROR, not
                // as onAdsFailure.
                Logger.w(TAG, "onPlayFailed:" + blockId);
                if (listener != null) {
                    listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                }
            }
        });
    }

    /**
     * 懒加载视频的配置管理类
     */
    private VideoConfigManager getConfigManager() {
        // Any exception from the lookup or cast leaves the field null, so the next call tries
        // again; every caller must handle a null result.
        if (configManager == null) {
            try {
                configManager = (VideoConfigManager) ConfigManager.getInstance()
                        .getConfigProcessor(1, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configManager;
    }


    /**
     * Passes through four gates in order: context set, network connected, block allowed,
     * impression limit not reached; only then is the cache checked.
     */
    public boolean isReady(String blockId) {
        //广告各平台是否缓存准备就绪
        boolean isCacheReady = false;
        if (SdkContext.sApplicationContext != null) {
            //网络环境正常
            if (NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
                VideoConfigManager configManager = getConfigManager();
                if (configManager != null) {
                    //广告位开关判断
                    if (configManager.judgeBlockIsAllow(blockId)) {
                        //展示次数未达上限
                        if (configManager.impressionLimit(blockId)) {
                            // Only this check moves notReadyCount: a hit resets it and reports
                            // event "1700", a miss adds one.
                            isCacheReady = configManager.getCacheReady(blockId);
                            if (isCacheReady) {
                                notReadyCount = 0;
                                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(blockId)
                                        .setEventType("1700");
                                AdReporter.getInstance().reportVideo(event);
                            } else {
                                notReadyCount++;
                                Logger.w(TAG, blockId + " not cache ready");
                            }
                        } else {
                            Logger.w(TAG, "judge block show limit not pass");
                        }
                    } else {
                        Logger.w(TAG, "judge block rate not pass");
                    }
                } else {
                    Logger.w(TAG, "video config manager is null.");
                }
            } else { //网络连接状态失败
                // With no connection, event "1703" is reported for the block and the result stays
                // false.
                Logger.w(TAG, "getCacheReady network connection failed");
                //1703
                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(blockId)
                        .setEventType("1703");
                AdReporter.getInstance().reportVideo(event);
            }

        } else {
            Logger.e(TAG, "getCacheReady context error");
        }
        // Every false result, whatever gate failed, starts another config load or preload, so
        // polling isReady keeps loading going.
        if (!isCacheReady) { //缓存未准备
            preloadOrLoadConfig();
        }
        // The flag is stored for show, which trusts a true entry in place of its own cache check.
        readyFlags.put(blockId, isCacheReady);
        readyHistory.put(blockId, isCacheReady);
        lastReadyTime = System.currentTimeMillis();
        return isCacheReady;
    }

    /**
     * 展示广告
     *
     * @param activity 广告所属Activity环境
     * @param blockId  广告ID
     */
    public void show(Activity activity, String blockId) {
        // Calls closer than SHOW_INTERVAL_MS to the last accepted call are dropped with no
        // callback; only accepted calls move lastShowTime.
        long now = System.currentTimeMillis();
        //调用的频率过快
        if (now - lastShowTime <= SHOW_INTERVAL_MS) {
            // Example: calls at 1000 ms and 2500 ms are 1500 ms apart, so the second is dropped; a
            // call at 3001 ms is 2001 ms after the first and goes ahead.
            return;
        }
        lastShowTime = now;
        setActivity(activity);

        //未调用isReady方法或其返回false
        if (!(readyFlags.containsKey(blockId) && readyFlags.get(blockId))) {
            // Reached when isReady was never called for this block or last returned false; if the
            // config manager is null this cache check is skipped and the null check below ends the
            // call.
            Logger.w(TAG, "We strongly recommend calling the isReady method first!");
            //缓存未准备好，直接返回
            if (getConfigManager() != null && !getConfigManager().getCacheReady(blockId)) {
                Logger.w(TAG, "The getCacheReady method return false, our block id is " + blockId);
                Logger.p(769, "show   " + blockId + "   " + "失败：缓存未准备");
                // A not-ready cache is reported through onAdsFailure, while the later checks end
                // with onAdsDismissed.
                if (listener != null) {
                    listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "The video is not ready.");
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "The video is not ready.");
                }
                return;
            }
        }
        //网络未连通
        if (!NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
            // The checks run in order: network, then config manager, then impression limit; the
            // first failure ends the call.
            Logger.w(TAG, "[SHOW_ERROR] The network connection interrupted.");
            if (listener != null) {
                listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
            if (lenovoListener != null) {
                lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
            Logger.p(769, "show   " + blockId + "   " + "失败：网络");
            return;
        }
        //配置管理类为空
        if (getConfigManager() == null) {
            Logger.w(TAG, "[SHOW_ERROR] The config manager is null.");
            if (listener != null) {
                listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
            if (lenovoListener != null) {
                lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
            Logger.p(769, "show   " + blockId + "   " + "失败：配置为空");
            return;
        }
        //展示次数超过上限
        if (!getConfigManager().impressionLimit(blockId)) {
            // Over the limit ends with state SKIPPED rather than ERROR.
            Logger.w(TAG, "[SHOW_ERROR] The number of display is over limits.");
            if (listener != null) {
                listener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
            }
            if (lenovoListener != null) {
                lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
            }
            Logger.p(769, "show   " + blockId + "   " + "失败：广告位超展示次数限制");
            return;
        }
        //根据adId找到广告位配置信息
        ThirdPartyBlockInfo info = getConfigManager().getThirdPartyBlockInfos().get(blockId);
        // A priority config picked from the block's priority list wins; the ready flag is left as
        // it is after showing through it.
        if (info != null) {
            //从配置信息中选择优先队列
            PrioritConfig config = getConfigManager().chosePrioritBlockConfig(info.getPrioritConfig());
            if (config != null) {
                Logger.i(TAG, "The selected third-party platform is " + config.getThirdPartyName()
                        + ", third-party block id is " + config.getThirdPartyBlockId()
                        + ", our block id is " + blockId);
                showOnPlatform(activity, blockId, config.getThirdPartyBlockId(), config.getThirdPartyName());
                return;
            }
        }
        // Without a priority choice, one platform is picked for the block and matched by name
        // against the block's generic configs.
        Logger.i(TAG, "Can not find prior AD, choose lucky platform., our block id is " + blockId);
        //从配置中选择一个三方平台
        ThirdPartyAppInfo appInfo = getConfigManager().choseLuckyPlatform(blockId);
        //已经优选出展示的三方平台
        if (appInfo != null) {
            //根据广告位id获取对应广告位的各三方平台配置
            ThirdPartyBlockInfo blockInfo = getConfigManager()
                    .getThirdPartyBlockInfos().get(blockId);
            if (blockInfo != null) {
                // The first config whose name matches wins; entries with an empty name on either
                // side are skipped.
                if (blockInfo.getConfigs() != null && !blockInfo.getConfigs().isEmpty()) {
                    //找到优选出的三方id对应的广告位id
                    for (BlockConfig config : blockInfo.getConfigs()) {
                        String thirdPartyName = appInfo.getThirdPartyName();
                        String configName = config.getThirdPartyName();
                        if (TextUtils.isEmpty(thirdPartyName) || TextUtils.isEmpty(configName)) {
                            Logger.e(TAG, "info.getName is null or config.get3rdName is null");
                            continue;
                        }
                        if (thirdPartyName.equals(configName)) {
                            String thirdPartyBlocksId = config.getThirdBlockId();
                            Logger.i(TAG, "The selected third-party platform is " + appInfo.getThirdPartyName()
                                    + ", third-party block id is " + thirdPartyBlocksId
                                    + ", our block id is " + blockId);
                            showOnPlatform(activity, blockId, thirdPartyBlocksId, appInfo.getThirdPartyName());
                            return;
                        }
                    }
                } else {
                    // An empty or missing generic config list ends with an ERROR dismissal; if
                    // configs exist but none matches, no listener is called.
                    Logger.e(TAG, "[SHOW_ERROR] Configuration error, the third-party block configs is null.");
                    if (listener != null) {
                        listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                    }
                    if (lenovoListener != null) {
                        lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                    }
                }
            } else {
                Logger.e(TAG, "[SHOW_ERROR] Configuration error, the block info is null.");
                if (listener != null) {
                    listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                }
                if (lenovoListener != null) {
                    lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
                }
            }
        } else {
            Logger.e(TAG, "[SHOW_ERROR] Configuration error, the third-party APP info is null.");
            if (listener != null) {
                listener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
            if (lenovoListener != null) {
                lenovoListener.onAdsDismissed(blockId, ValretixAds.FinishState.ERROR);
            }
        }
        // Reached only when the fallback found no platform to show on; the block then counts as
        // not ready for the next show.
        readyFlags.put(blockId, false);
    }

    /**
     * Looks the platform up by name without creating it, so a missing instance means nothing is
     * shown and no listener is called.
     */
    private void showOnPlatform(Activity activity, String blockId, String thirdBlockId, String name) {

        BaseVideoPlatform videoAdPlatform = VideoPlatformManager.getInstance().getPlatform(name);
        if (videoAdPlatform != null) {
            // The activity is registered with the tracker before the platform's show is called.
            ActivityTracker.get().registerVideoActivity(activity);
            videoAdPlatform.show(activity, thirdBlockId, blockId);
            Logger.p(769, "show   " + videoAdPlatform.getClass().getSimpleName() + " "
                    + blockId + "   " + "成功");
        }
    }
}
