/*
 * Drives interstitial ads. init records the host activity and listener, then either fetches the
 * type-2 aggregation config through ConfigManager or goes straight to preloading. Preloading walks
 * the priority entries, then the normal ones, that InterstitialConfigManager reports as not ready,
 * finds each adapter through InterstitialPlatformFactory and starts its load with an
 * AdStatusListener that forwards events to the host listener. isReady and show consult the same
 * config manager for the allow rate, the daily show limit and readiness. Every impression, failed
 * readiness check or regained connection restarts the preload-or-load-config cycle.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.text.TextUtils;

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
import com.valretix.core.bean.NotReadyNormalInfo;
import com.valretix.core.bean.NotReadyPrioritInfo;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.InterstitialConfigManager;
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.factory.InterstitialPlatformFactory;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.platform.interstitial.UniplayInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * Description ：插屏广告的管理类，管理插屏广告的预加载以及展示。
 * Loads the type-2 aggregation config, preloads the platforms InterstitialConfigManager lists as
 * not ready, shows through the platform it selects and passes the platform events to the host.
 */
public final class InterstitialAdManager {
    private static final String TAG = "ValretixAds_" + InterstitialAdManager.class.getSimpleName();

    /* 利用静态内部类创建单例 */
    private static final class InstanceHolder {
        /**
         * The holder class defers construction until get first runs, and class initialisation
         * makes that creation thread-safe.
         */
        private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    }

    /**
     * preloadPlatform receives this value so onAdShow knows which platform key to count; the
     * priority type appends "priorit" to the key.
     */
    private static final int PRIORITY_BLOCK_TYPE = 1;
    private static final int GENERIC_BLOCK_TYPE = 2;

    /* 弱引用持有当前Activity */
    private WeakReference<Activity> activityRef;
    /* 插屏的配置管理类 */
    private InterstitialConfigManager configManager;
    /* 由开发者设置的回调函数 */
    private IValretixAdsListener listener;
    //是否初始化
    private boolean initialized = false;
    /** The probed platform names, sent with the config request. */
    private String platformList = InterstitialPlatformFactory.judgeThirdPartyPlatform();

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager get() {
        return InstanceHolder.INSTANCE;
    }

    //ConnectivityManager.CONNECTIVITY_ACTION作为onMessageReceived的key
    public void onMessageReceived(String key) {
        // The checks run in order: SDK ready, this manager initialised, a key given. After that,
        // only the connectivity action with a live connection does anything, and any other key is
        // ignored silently.
        if (!ValretixAds.isSdkReady()) {
            Logger.d(TAG, "ValretixAds onMessageReceived is not initialized");
        } else if (!initialized) {
            Logger.d(TAG, "ValretixInterstitialAd onMessageReceived is not initialized");
        } else if (key == null) {
            Logger.w(TAG, "onMessageReceived params error!!!");
        } else if (key.equals(ConnectivityManager.CONNECTIVITY_ACTION)
                && NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
            // The stored global config string is only checked for emptiness. An empty string, or a
            // config manager without app block info, means the config must be loaded again.
            String globalConfig = LocalStorage.getString("interstitial_global_config", "");
            if (TextUtils.isEmpty(globalConfig) || getConfigManager() == null || getConfigManager().getAppBlockInfo() == null) {
                Logger.i(TAG, "Have network, loadInterstitialAggregationConfig");
                loadAggregationConfig();
            } else {
                Logger.i(TAG, "Have network, have config, preloadInterstitialAds");
                preloadInterstitialAds();
            }
        }
    }

    /**
     * The activity and listener are set before preloading, because the platforms need a live
     * activity and their events go to the listener.
     */
    public void init(Activity activity, IValretixAdsListener listener) {
        setActivity(activity);
        this.listener = listener;
        // This runs on every init call, repeated ones included, so calling init again restarts
        // preloading with the new activity.
        preloadOrLoadConfig();
        Logger.i(TAG, "Interstitial Ad Platform List : " + platformList);
        if (!initialized) {
            // Repeated init calls send this event only once.
            reportEvent("15", "");
            initialized = true;
        }
    }

    private void setActivity(Activity activity) {
        // The old reference is cleared so any code still holding it no longer sees the previous
        // activity.
        if (activityRef != null) {
            activityRef.clear();
        }
        activityRef = new WeakReference<>(activity);
    }

    private void reportEvent(String eventType, String blockId) {
        // An empty blockId leaves the event without a block id instead of sending an empty one.
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(eventType);
        if (!TextUtils.isEmpty(blockId)) {
            reportEvent.setBlockId(blockId);
        }
        AdReporter.getInstance().reportInterstitial(reportEvent);
    }

    /**
     * A missing or timed-out global config reports "01" and reloads the aggregation config;
     * otherwise the ads are preloaded directly. Runs from init, after every impression and after
     * every isReady miss.
     */
    private void preloadOrLoadConfig() {
        InterstitialConfigManager configManager = getConfigManager();
        GlobalConfig globalConfig = configManager != null ? configManager.getGlobalConfig() : null;
        // Staleness is decided by GlobalConfig.isTimeout; a stale config is fetched again, not
        // reused.
        if (globalConfig == null || globalConfig.isTimeout()) {
            reportEvent("01", "");
            loadAggregationConfig();
        } else {
            preloadInterstitialAds();
        }
    }

    private void loadAggregationConfig() {
        // The type 2 here is the same number that getConfigManager passes to getConfigProcessor.
        ConfigManager.getInstance().syncAggregationConfig(2, platformList, new ConfigCallback() {
            @Override
            public void onComplete(Object... objects) {
                Logger.i(TAG, "加载聚合配置完成...");
                reportEvent("02", "");
                preloadInterstitialAds();
            }

            @Override
            public void onError(int code, String msg) {
                // No retry is scheduled here. The next init, isReady miss, impression or
                // connectivity event tries again.
                Logger.i(TAG, "加载聚合配置失败...");
            }
        });
    }

    /**
     * Preloads every priority platform, then every normal platform, that the config manager lists
     * as not ready. A supportNetworkType of 0 allows preloading only on Wi-Fi.
     */
    private void preloadInterstitialAds() {
        InterstitialConfigManager configManager = getConfigManager();
        // getConfigManager returns null when ConfigManager cannot supply the type-2 processor, and
        // its next call tries again.
        if (configManager == null) {
            Logger.i(TAG, "Return, interstitialConfigManager is null.");
            return;
        }
        GlobalConfig globalConfig = configManager.getGlobalConfig();
        // A null global config does not block preloading. Only an explicit 0 limits it to Wi-Fi,
        // so on mobile data nothing is preloaded in this pass.
        if (globalConfig != null && globalConfig.getSupportNetworkType() == 0
                && NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(SdkContext.sApplicationContext)) {
            Logger.w(TAG, "Preload does not support the cellular network");
            return;
        }
        Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap = configManager.getThirdPartyAppInfo();
        // This map supplies the app key and secret for each platform name; without it no adapter
        // can be started.
        if (thirdPartyAppInfoMap == null || thirdPartyAppInfoMap.isEmpty()) {
            Logger.i(TAG, "Return, thirdPartyAppInfoMap is empty.");
            return;
        }
        // Priority entries go first, so their adapters start loading before the normal ones in the
        // same pass.
        for (NotReadyPrioritInfo info : configManager.getNotReadyPriorit()) {
            for (PrioritConfig config : info.getList()) {
                // A platform name missing from the map yields null here, which preloadPlatform
                // logs and skips.
                preloadPlatform(thirdPartyAppInfoMap.get(config.getThirdPartyName()), info.getOurBlockId(),
                        config.getThirdPartyBlockId(), configManager, PRIORITY_BLOCK_TYPE);
            }
        }
        for (NotReadyNormalInfo info : configManager.getNotReadyNormal()) {
            for (BlockConfig config : info.getList()) {
                preloadPlatform(thirdPartyAppInfoMap.get(config.getThirdPartyName()), info.getOurBlockId(),
                        config.getThirdBlockId(), configManager, GENERIC_BLOCK_TYPE);
            }
        }
    }

    private void preloadPlatform(ThirdPartyAppInfo appInfo, String ourBlockId, String thirdBlockId,
                                 InterstitialConfigManager configManager, final int adType) {
        if (appInfo == null || TextUtils.isEmpty(appInfo.getThirdPartyName())) {
            Logger.e(TAG, "[PRELOAD_ERROR] No third-party app info for a platform of block " + ourBlockId);
            return;
        }
        final String name = appInfo.getThirdPartyName();
        // getNotReadyPriorit and getNotReadyNormal have created the adapters they list.
        BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(ourBlockId, name);
        if (platform == null) {
            Logger.e(TAG, "[PRELOAD_ERROR] Can not find third-party interstitial AD platform, name is " + name);
            return;
        }
        // Status 1 or 2 skips the platform, so repeated preload passes never start a second load
        // on an adapter that is already busy; any other code starts a new load.
        int statusCode = platform.getStatusCode("");
        //缓存已经加载或正在加载中，不做处理
        if (statusCode == 1 || statusCode == 2) {
            Logger.i(TAG, "Third-party interstitial platform " + name + " is loading or ready.");
            return;
        }
        // The platforms need a live activity. When the host activity has been collected, nothing
        // loads until init or show sets a new one and a later pass runs.
        if (activityRef == null || activityRef.get() == null) {
            Logger.w(TAG, "Activity is destroyed, the platform " + name + " preloading interrupt.");
            return;
        }
        String appSecret = "";
        // As for video, "_YS" platforms get the JSON secret that VideoAdManager builds.
        if (name.endsWith("_YS")) {
            GlobalConfig globalConfig = configManager.getGlobalConfig();
            if (globalConfig == null) {
                Logger.e(TAG, "The third-party interstitial platform is XXX_YS, but global config is null.");
                return;
            }
            appSecret = VideoAdManager.templateAppSecret(appInfo.getThirdPartyAppsecret(),
                    globalConfig);
        } else {
            appSecret = appInfo.getThirdPartyAppsecret();
        }
        // One listener is made per preload call. It captures the platform name and the ad type, so
        // onAdShow counts the impression under the keys of the platform that actually loaded.
        AdStatusListener statusListener = new AdStatusListener() {
            @Override
            public void onCacheReady(String id) {
                Logger.d(TAG, "onCacheReady:" + id + "   " + name);
                if (listener != null) {
                    listener.onAdsReady(id);
                }
            }

            @Override
            public void onAdFailed(String id, ValretixAdsError error, String msg) {
                Logger.d(TAG, "onAdFailed:" + id + "   " + name + "   " + error + "   " + msg);
                if (listener != null) {
                    listener.onAdsFailure(id, error, msg);
                }
            }

            /**
             * Counts the impression for the block and for the platform, under the keys that
             * InterstitialConfigManager reads, then preloads again.
             */
            @Override
            public void onAdShow(String id, String instId) {
                Logger.d(TAG, "onAdShow:" + id + "   " + instId);
                if (listener != null) {
                    listener.onAdsPresent(id);
                }
                ShowLimitManager.updateShowLimit(id);
                if (adType == PRIORITY_BLOCK_TYPE) {
                    // For a platform named N, the key is "interstitialNpriorit" for priority slots
                    // and "interstitialN" for normal ones; the block id key counts both kinds.
                    ShowLimitManager.updateShowLimit("interstitial" + name + "priorit");
                } else {
                    ShowLimitManager.updateShowLimit("interstitial" + name);
                }
                // Right after the impression this refills the cache, or reloads the config if it
                // has timed out, so the next isReady can succeed.
                preloadOrLoadConfig();
            }

            @Override
            public void onAdClick(String id) {
                if (listener != null) {
                    listener.onAdsClick(id);
                }
            }

            @Override
            public void onAdClose(String id) {
                if (listener != null) {
                    // onAdClose carries only the id, so every close is reported as COMPLETED.
                    listener.onAdsDismissed(id, ValretixAds.FinishState.COMPLETED);
                }
            }
        };
        Logger.i(TAG, "preload " + platform.getClass().getSimpleName() + " " + thirdBlockId + " for " + ourBlockId);
        // Uniplay and Yumi read the second argument as their SDK placement id; the other adapters
        // take the app key there and the third-party block id third.
        if (UniplayInterstitial.NAME.equals(name) || YumiInterstitial.NAME.equals(name)) {
            platform.preload(activityRef.get(), thirdBlockId, appInfo.getThirdPartyAppkey(), appSecret, ourBlockId, statusListener);
        } else {
            platform.preload(activityRef.get(), appInfo.getThirdPartyAppkey(), thirdBlockId, appSecret, ourBlockId, statusListener);
        }
    }

    private InterstitialConfigManager getConfigManager() {
        if (configManager == null) {
            try {
                // The cast expects the type-2 processor to be an InterstitialConfigManager. Any
                // exception, a ClassCastException included, is printed and leaves the field null,
                // so the next call retries.
                configManager = (InterstitialConfigManager) ConfigManager.getInstance().getConfigProcessor(2, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return configManager;
    }

    /**
     * True when the block is allowed, under its show limit and has a ready platform. Every other
     * result starts preloadOrLoadConfig. "1700" is reported on a hit, "1703" when there is no
     * network.
     */
    public boolean isReady(String blockId) {
        boolean isCacheReady = false;
        // The checks run in order: context, network, config manager, allow rate, show limit, then
        // cache readiness. Only the network miss and the final hit are reported.
        if (SdkContext.sApplicationContext == null) {
            Logger.e(TAG, "getCacheReady context error");
        } else if (!NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
            Logger.w(TAG, "getCacheReady network connection failed");
            reportEvent("1703", blockId);
        } else {
            InterstitialConfigManager configManager = getConfigManager();
            if (configManager == null) {
                Logger.w(TAG, "interstitial config manager is null.");
            } else if (!configManager.judgeBlockIsAllow(blockId)) {
                Logger.w(TAG, "judge block rate not pass");
            } else if (!configManager.impressionLimit(blockId)) {
                Logger.w(TAG, "judge block show limit not pass");
            } else {
                isCacheReady = configManager.getCacheReady(blockId);
                if (isCacheReady) {
                    reportEvent("1700", blockId);
                } else {
                    Logger.w(TAG, blockId + " not cache ready");
                }
            }
        }
        if (!isCacheReady) {
            preloadOrLoadConfig();
        }
        return isCacheReady;
    }

    /**
     * Shows the block through the ready priority platform with the lowest index, else through the
     * weighted choice among the ready normal platforms. A block over its show limit, or with no
     * ready platform, gets onAdsFailure.
     *
     * @param activity 广告所属Activity环境
     * @param blockId  广告ID
     */
    public void show(Activity activity, String blockId) {
        // The activity passed to show replaces the tracked one, so later preloads use it too.
        setActivity(activity);
        InterstitialConfigManager configManager = getConfigManager();
        if (configManager == null) {
            notifyShowFailure(blockId, ValretixAdsError.CONFIG_ERROR, "The config manager is null.");
            return;
        }
        // Unlike isReady, show skips the network and allow-rate checks and tests only the show
        // limit before choosing a platform.
        if (!configManager.impressionLimit(blockId)) {
            notifyShowFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "The number of display is over limits.");
            return;
        }
        String name = null;
        String thirdBlockId = null;
        Map<String, ThirdPartyBlockInfo> blockInfos = configManager.getThirdPartyBlockInfos();
        // Without block info, name and thirdBlockId stay null, and the outcome then rests on what
        // getPlatform returns for a null name.
        ThirdPartyBlockInfo info = blockInfos != null ? blockInfos.get(blockId) : null;
        if (info != null) {
            PrioritConfig config = configManager.chosePrioritBlockConfig(blockId, info.getPrioritConfig());
            if (config != null) {
                name = config.getThirdPartyName();
                thirdBlockId = config.getThirdPartyBlockId();
            } else {
                Logger.i(TAG, "Can not find prior AD, choose lucky platform., our block id is " + blockId);
                ThirdPartyAppInfo appInfo = configManager.choseLuckyPlatform(blockId);
                if (appInfo != null) {
                    // The weighted platform is matched back to this block's BlockConfig entries by
                    // name to recover its third-party block id; the first match wins.
                    for (BlockConfig blockConfig : info.getConfigs()) {
                        if (appInfo.getThirdPartyName().equals(blockConfig.getThirdPartyName())) {
                            name = blockConfig.getThirdPartyName();
                            thirdBlockId = blockConfig.getThirdBlockId();
                            break;
                        }
                    }
                }
            }
        }
        BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(blockId, name);
        if (platform == null) {
            notifyShowFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "No interstitial platform is ready.");
            return;
        }
        Logger.i(TAG, "The selected third-party platform is " + name + ", third-party block id is "
                + thirdBlockId + ", our block id is " + blockId);
        platform.show(activity, thirdBlockId, blockId);
    }

    private void notifyShowFailure(String blockId, ValretixAdsError error, String msg) {
        // The failure is always logged, but it reaches the host only after init has set a
        // listener.
        Logger.w(TAG, "[SHOW_ERROR] " + msg + " Our block id is " + blockId);
        if (listener != null) {
            listener.onAdsFailure(blockId, error, msg);
        }
    }
}
