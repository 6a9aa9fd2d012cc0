/*
 * Preloads native ads from several third-party ad platforms for each of the app's ad blocks, and
 * hands out cached ads on request. loadNativeAd either preloads at once from a still-valid global
 * config or asks ConfigManager for a new aggregation config; this object is the ConfigCallback, so
 * onComplete then starts downloadNativeAd. downloadNativeAd registers one PlatformEntry per
 * platform and block and starts each preload with its own PlatformAdListener, whose callbacks
 * update the shared blockStates map and forward to the app listener. getAdData records which
 * adapter served each returned bean, so that exposure, click and close can be routed back to it.
 * preloadAd and onAdExposure read the activity that init binds.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixNativeAd;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.DeviceUtil;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.core.ConfigCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.NativeConfigManager;
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.factory.NativePlatformFactory;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.nativead.NativeAdapter;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through get(); all maps below are shared between the public entry
 * points and the PlatformAdListener callbacks.
 */
public final class NativeAdManager implements ConfigCallback {
    private static final String TAG = "ValretixAds_" + NativeAdManager.class.getSimpleName();


    // 平台优先级类型标志
    private static final int PRIOR_TYPE = 1;
    /**
     * PRIOR_TYPE and NORMAL_TYPE are passed to preloadPlatform as the flag and become
     * PlatformAdListener.priority, where PRIOR_TYPE picks the "priorit"-suffixed show-limit key.
     */
    private static final int NORMAL_TYPE = 2;
    private static final int PRIORITY_FLAG = 1;
    private static final int NORMAL_FLAG = 2;
    private static final int ERROR_FLAG = 3;

    // 配置加载状态
    /**
     * 0 : 初始状态
     * 1 : 配置请求中
     * 2 : 配置请求完成
     * 3 : 配置请求失败
     */
    private volatile int loadState = 0;
    // 是否自动预加载的标志
    private boolean autoReload = true;

    /**
     * 平台广告的缓存, 每个渠道可以缓存多个自己的广告内容
     */
    private HashMap<String/*ourBlockId*/, Set<PlatformEntry>> platformEntriesByBlock;
    /**
     * map记录每个ourBlockId当前广告的状态 -1：缓存失败; 1：缓存成功; 2：加载失败; 3：已取出广告数据; 4：展示广告; 5：点击广告
     */
    private HashMap<String/*ourBlockId*/, Integer> blockStates;

    /**
     * Filled by recordPlatform when getAdData returns a bean and emptied per bean by onAdClose;
     * lookups depend on NativeAdBeanPro's equals and hashCode.
     */
    private HashMap<NativeAdBeanPro, NativeAdapter> platformByBean;
    /**
     * Writers of blockStates: STATUS_NONE from downloadNativeAd, LOADED from onCacheReady, FAILED
     * from onAdFailed, SHOWING from recordPlatform, EXPOSED from onAdShow and CLICKED from
     * onAdClick; preloadPlatform also compares an adapter's own status code against LOADED and
     * FAILED.
     */
    private static final int STATUS_NONE = -1;
    private static final int STATUS_LOADED = 1;
    private static final int STATUS_FAILED = 2;
    private static final int STATUS_SHOWING = 3;
    private static final int STATUS_EXPOSED = 4;
    private static final int STATUS_CLICKED = 5;

    /**
     * One adapter registered for one app block; equality and hash use only adKey, so a block's
     * HashSet holds at most one entry per platform name and third-party block id pair.
     */
    private static class PlatformEntry {
        String adKey;
        String platformName;
        String adBlockId;
        String requestBlockId;
        NativeAdapter platform;
        int status;
        NativeAdBeanPro bean;

        /**
         * adBlockId is the app's block id and requestBlockId the third-party block id, as
         * addPlatformEntry passes them.
         */
        PlatformEntry(@NonNull String adBlockId, String requestBlockId) {
            this.adBlockId = adBlockId;
            this.requestBlockId = requestBlockId;
        }

        PlatformEntry(NativeAdapter platform, @NonNull String adBlockId, String requestBlockId) {
            this(adBlockId, requestBlockId);
            if (platform != null) {
                bindPlatform(platform);
            }
        }

        /**
         * adKey is set only here, from the platform name and the third-party block id;
         * PlatformAdListener builds its key the same way so onCacheReady can find the matching
         * entry.
         */
        void bindPlatform(NativeAdapter platform) {
            this.platform = platform;
            platformName = platform.getPlatformName();
            adKey = NativePlatformFactory.getPlatformAdKey(platformName, requestBlockId);
        }

        /**
         * Asks the adapter again on every call instead of trusting the stored status; ready means
         * the adapter reports 2.
         */
        boolean isReady() {
            refreshStatus();
            return status == 2;
        }

        /**
         * Failed means the adapter reports 4; onAdFailed uses this to test whether every platform
         * of a block has failed.
         */
        boolean isFailed() {
            refreshStatus();
            return status == 4;
        }

        /**
         * Queries the adapter with the app block id, not the third-party id, and needs a bound
         * platform.
         */
        void refreshStatus() {
            status = platform.getStatusCode(adBlockId);
        }

        void bindBean(NativeAdBeanPro bean) {
            this.bean = bean;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;
            PlatformEntry that = (PlatformEntry) o;
            return adKey.equals(that.adKey);
        }

        @Override
        public int hashCode() {
            return adKey.hashCode();
        }
    }

    /**
     * The instance is built once, when get() first loads this holder class, and JVM class
     * initialization keeps concurrent first calls from building two.
     */
    private static class InstanceHolder {
    	static final NativeAdManager instance = new NativeAdManager();
    }

    /**
     * Held weakly so the manager does not keep the activity alive; get() can return null once it
     * has been collected.
     */
    private WeakReference<Activity> activityRef;
	/**
	 * Result of judgeThirdPartyPlatform, logged in initPlatforms and sent with each aggregation
	 * config request.
	 */
	private String platformList;

    /**
     * 是否设置了广告监听的标志位
     */
    private boolean hasListener;
    private ValretixNativeAd.NativeAdListener adListener;

    private int retryCount = 0;
    /**
     * Set once by initPlatforms; until then onMessageReceived ignores broadcasts, and event "15"
     * is reported at most once per process.
     */
    private boolean reported;

    private NativeAdManager() {
        reported = false;
        platformEntriesByBlock = new HashMap<>();
        blockStates = new HashMap<>();
        platformByBean = new HashMap<>();
        platformList = NativePlatformFactory.judgeThirdPartyPlatform();
    }

    public static NativeAdManager get(){
        return InstanceHolder.instance;
    }

    /**
     * Each call to adListener in this class is guarded by hasListener, which mirrors whether the
     * listener is non-null.
     */
    public void setAdListener(ValretixNativeAd.NativeAdListener adListener) {
        this.adListener = adListener;
        hasListener = adListener != null;
    }

    /**
     * When false, onAdExposure no longer starts a new preload round.
     */
    protected void setAutoReload(boolean autoReload) {
        this.autoReload = autoReload;
    }

    /**
     * The activity and listener are set before loadNativeAd because that call may preload and
     * report failures synchronously; initPlatforms afterwards sets reported, which enables
     * connectivity handling.
     */
    public void init(Activity activity, ValretixNativeAd.NativeAdListener listener) {
        bindActivity(activity);
        setAdListener(listener);
        loadNativeAd();
        initPlatforms();
    }

    /**
     * Clears the previous reference before replacing it, so the old activity is no longer
     * reachable through the old wrapper.
     */
    private void bindActivity(Activity activity) {
        if (activityRef != null) {
            activityRef.clear();
        }

        activityRef = new WeakReference<>(activity);
    }

    /**
     * The config counts as valid when a processor exists and its global config is present and not
     * timed out; otherwise loadState becomes 1, event "01" is sent, and the result arrives through
     * onComplete or onError.
     */
    private void loadNativeAd() { // 配置有效则直接预加载, 否则重新拉取配置
        NativeConfigManager configManager = getNativeConfigProcessor();
        if (configManager != null) {
            GlobalConfig globalConfig = configManager.getGlobalConfig();
            if (globalConfig != null && !globalConfig.isTimeout()) {
                downloadNativeAd();
                return;
            }
        }

        loadState = 1; // 未请求过或已经过期
        reportEvent("01", "");
        loadNativeAdAggregationConfig(); // 从网络重新拉取配置信息
    }

    private void initPlatforms() {
        Logger.i(TAG, "Native Ad Platform List : " + platformList);

        if (!reported) {
            reportEvent("15", "");
            reported = true;
        }
    }
    
    /**
     * An empty block id leaves the event without a block, which marks it as an app-level event.
     */
    private void reportEvent(String eventType, String blockId) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType);
        if (!TextUtils.isEmpty(blockId)) {
            event.setBlockId(blockId);
        }

        AdReporter.getInstance().reportNative(event);
    }



    /**
     * Only connectivity-change actions are handled, and only while connected: with a stored global
     * config and block info it preloads again, otherwise it requests the config; a null action is
     * only logged.
     */
    public void onMessageReceived(String action) {
        if (!ValretixAds.isSdkReady()) {
            Logger.e(TAG, "ValretixAds onMessageReceived is not initialized");
            return;
        }

        if (!reported) return;

        if (action != null) {
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (NetworkUtil.isConnected(SdkContext.sApplicationContext)) {// 可用网络
                    // 本地存在上次的配置信息
                    String oldConfig = LocalStorage.getString("native_global_config", "");
                    if (!TextUtils.isEmpty(oldConfig) && getNativeConfigProcessor() != null
                            && getNativeConfigProcessor().getAppBlockInfo() != null) {
                        Logger.i(TAG, "Have network, have config, downloadNativeAd");
                        downloadNativeAd();
                    } else {
                        Logger.i(TAG, "Have network, loadNativeAdAggregationConfig");
                        // Skipping while loadState is 1 stops a second config request from
                        // starting while one is still in flight; after onError sets 3, a later
                        // network change retries.
                        if (loadState != 1) { // 从远程获取配置信息
                            loadNativeAdAggregationConfig();
                        }
                    }
                }
            }
        } else {
            Logger.w(TAG, "onMessageReceived params error!!!");
        }
    }

    /**
     * Uses the same 5 that getNativeConfigProcessor passes to getConfigProcessor; the answer comes
     * back through onComplete or onError on this object.
     */
    private void loadNativeAdAggregationConfig() {
        // 从远程拉取原生广告聚合配置
        ConfigManager.getInstance().syncAggregationConfig(5, platformList, this);
    }

    /**
     * The params are ignored; the new config is read back from the config processor inside
     * downloadNativeAd.
     */
    @Override
    public void onComplete(Object... params) {
        loadState = 2;
        reportEvent("02", "");
        downloadNativeAd(); // 预加载原生广告
    }

    /**
     * The platform code and message are not passed on; the listener always receives 5001 with an
     * empty block id.
     */
    @Override
    public void onError(int code, String errorMsg) {
        loadState = 3;
        if (hasListener) adListener.onAdLoadFailed("", 5001, "Invalid configuration.");
    }

    /**
     * The checks run in order: network type, processor, app info, block infos; the first one that
     * fails reports to the listener with an empty block id and stops the whole round.
     */
    private void downloadNativeAd() {
        if (!isSupportedNetwork()) { // 不支持当前网络
            if (hasListener) adListener.onAdLoadFailed("", 3001, "Network type error.");
            return;
        }


        NativeConfigManager configManager = getNativeConfigProcessor();
        if (configManager == null) {
            if (hasListener) adListener.onAdLoadFailed("", -1, "Unknown error!");
            return;
        }

        Map<String, ThirdPartyAppInfo> thirdPartyAppInfo = configManager.getThirdPartyAppInfo();
        if (thirdPartyAppInfo == null || thirdPartyAppInfo.isEmpty()) {
            if (hasListener) adListener.onAdLoadFailed("", 5001, "Invalid configuration.<ThirdPartyAppInfo list is empty.>");
            return;
        }

        Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfos = configManager.getThirdPartyBlockInfos();
        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            if (hasListener) adListener.onAdLoadFailed("", 5001, "Invalid configuration.<AppBlockConfig list is empty.>");
            return;
        }

        // For each block, priority platforms are preloaded before normal ones, so their preloads
        // start first.
        for (String ourBlockId : thirdPartyBlockInfos.keySet()) {
            ThirdPartyBlockInfo blockInfo = thirdPartyBlockInfos.get(ourBlockId);
            if (null == blockInfo) {
                Logger.w(TAG, "Failed to download ads <" + ourBlockId + "> resource, because block info is null.");
                // A block without info is marked STATUS_NONE, so a later onCacheReady may still
                // report it as loaded.
                blockStates.put(ourBlockId, STATUS_NONE);
                continue;
            }

            boolean hasAvailablePlatform = false;

            List<ThirdPartyBlockInfo.PrioritConfig> prioritConfig = blockInfo.getPrioritConfig();
            if (null != prioritConfig && !prioritConfig.isEmpty()) {
                for (ThirdPartyBlockInfo.PrioritConfig priorConfig : prioritConfig) {
                    if (null == priorConfig) continue;

                    String platformName = priorConfig.getThirdPartyName();
                    String platformBlockId = priorConfig.getThirdPartyBlockId();
                    ThirdPartyAppInfo appInfo = thirdPartyAppInfo.get(platformName);
                    preloadPlatform(appInfo, platformBlockId, ourBlockId, PRIOR_TYPE);
                }
                // Set once the priority list is non-empty, even if every preloadPlatform call
                // inside it returned early.
                hasAvailablePlatform = true;
            } else {
                Logger.d(TAG, "Failed to download ads <" + ourBlockId + "> resource, the prior configuration list is invalid.");
            }

            List<ThirdPartyBlockInfo.BlockConfig> configs = blockInfo.getConfigs();
            if (null != configs && !configs.isEmpty()) {
                for (ThirdPartyBlockInfo.BlockConfig config : configs) {
                    if (null == config) continue;

                    String platformName = config.getThirdPartyName();
                    String platformBlockId = config.getThirdBlockId();
                    ThirdPartyAppInfo appInfo = thirdPartyAppInfo.get(platformName);
                    preloadPlatform(appInfo, platformBlockId, ourBlockId, NORMAL_TYPE);
                }
            } else {
                Logger.w(TAG, "Failed to download ads <" + ourBlockId + "> resource, because block config is invalid.");
                // Example: priority [A] and no normal configs preloads A and marks the block
                // STATUS_NONE; when both lists are empty, no state is written for the block.
                if (hasAvailablePlatform) {
                    Logger.w(TAG, "Failed to download ads <" + ourBlockId + "> resource, no available third-party configuration.");
                    blockStates.put(ourBlockId, STATUS_NONE);
                }
            }
        }
    }

    /**
     * Returns early when the platform has no app info, when the factory yields no adapter, or when
     * the adapter already reports 1 or 2 for the block, meaning an earlier ad has not been
     * consumed yet.
     */
    private void preloadPlatform(ThirdPartyAppInfo appInfo, String platformBlockId, String ourBlockId, int flag) {
        if (appInfo == null) {
            Logger.w(TAG, "No third-party app info for a platform of block " + ourBlockId);
            return;
        }
        NativeAdapter platform = NativePlatformFactory.getThirdPartyPlatform(appInfo.getThirdPartyName(), platformBlockId);
        if (platform == null) {
            Logger.w(TAG, "Failed to find third party platform instance, platform name is " + appInfo.getThirdPartyName());
            return;
        }

        int statusCode = platform.getStatusCode(ourBlockId);
        if (statusCode == STATUS_LOADED || statusCode == STATUS_FAILED) {
            Logger.d(TAG, "The AD resource of third-party platform " + appInfo.getThirdPartyName() + " is not consumed.");
            return;
        }

        // The entry is registered before preload starts, so callbacks raised during the preload
        // can already find it.
        addPlatformEntry(platform, ourBlockId, platformBlockId);
        preloadAd(platform, appInfo.getThirdPartyAppkey(), platformBlockId, ourBlockId, appInfo.getThirdPartyAppsecret(), flag);
    }

    /**
     * Creates the set on first use; re-adding a platform and block pair keeps the existing entry,
     * since HashSet.add does not replace an equal element.
     */
    private void addPlatformEntry(NativeAdapter platform, String adBlockId, String thirdBlockId) {
        Set<PlatformEntry> entries = platformEntriesByBlock.get(adBlockId);
        if (entries == null) {
            entries = new HashSet<>();
        }

        entries.add(new PlatformEntry(platform, adBlockId, thirdBlockId));
        platformEntriesByBlock.put(adBlockId, entries);
    }

    /**
     * Each preload gets its own listener carrying the priority flag; the activity passed on is
     * null if it has been collected.
     */
    private void preloadAd(NativeAdapter platform, String appkey, String platformBlockId, String ourBlockId,
                           String appsecret, int flag) {
		Logger.p(1031, platform.getClass().getSimpleName() + " " +  platformBlockId);
        Logger.p(1025, "preload:   " + platform.getClass().getSimpleName() + "   加载");
        PlatformAdListener adListener = new PlatformAdListener(this, platform, platformBlockId, flag);
        platform.preload(activityRef.get(), appkey, platformBlockId, appsecret, ourBlockId, adListener);
    }

    /**
     * Blocks preloading only when the stored config sets network type 0 and the current network is
     * not wifi; a missing or unparsable config allows every network.
     */
    private boolean isSupportedNetwork() {
        GlobalConfig config = readGlobalConfig();
        if (config != null) {
            // 仅支持wifi
            if(config.getSupportNetworkType() == 0) {
                if(!DeviceUtil.getSimpleNetwork(SdkContext.sApplicationContext).equals("wifi")) {
                    Logger.d(TAG, "Abort preloading, the network type does not matching.");
                    return false;
                }
            }
        }

        return  true;
    }

    /**
     * Parses the stored JSON on every call rather than reading the config processor; a parse error
     * is logged and yields null, which callers treat as no restriction.
     */
    private synchronized GlobalConfig readGlobalConfig() {
        GlobalConfig config = null;
        try {
            String data = LocalStorage.getString("native_global_config", "");
            if (!TextUtils.isEmpty(data)) {
                final JSONObject object = new JSONObject(data);
                config = new GlobalConfig();
                config.decode(object);
            }
        } catch (JSONException e) {
            Logger.w(TAG, "Failed to resolve native global configuration, error msg: " + e.getMessage());
        }
        return config;
    }

    // ------------------------------------------------------------------------------------------

    /**
     * 获取原生广告数据
     *
     * @param ourBlockId 广告位Id
     * @return 原生广告数据, 无可用广告时返回 null
     */
    public NativeAdBeanPro getAdData(String ourBlockId) {
        // 判断网络是否可用
        if (!DeviceUtil.isNetworkConnected(SdkContext.sApplicationContext)) {
            // 进行网络请求失败上报
            Logger.w(TAG, "getNativeAdBeanPro: [network connection failed.]");
            // Event "1703" is reported with the block id before returning null; the listener is
            // not told.
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1703");
            AdReporter.getInstance().reportNative(event);
            return null;
        }
        NativeConfigManager configManager = getNativeConfigProcessor();
        if (configManager == null) {
            Logger.w(TAG, "getNativeAdBeanPro: [getConfigProcessor return null.]");
            return null;
        }
        // A disallowed block returns null silently, while an exhausted impression limit also tells
        // the listener with code 1704.
        if (!configManager.judgeBlockIsAllow(ourBlockId)) { // 当前广告位不允许投放
            Logger.w(TAG, "getNativeAdBeanPro: [judgeBlockIsAllow return false.]");
            return null;
        }
        // 判断广告位展示次数限制
        if (!configManager.impressionLimit(ourBlockId)) {
            Logger.w(TAG, "getNativeAdBeanPro: [judge block show limit not pass.]");
            if (hasListener) adListener.onAdLoadFailed(ourBlockId, 1704, "Impression upper limit.");
            return null;
        }
        // 选择原生广告投放
        ThirdPartyBlockInfo blockInfo = configManager.getThirdPartyBlockInfos().get(ourBlockId);
        // A cached ad from the chosen priority platform wins; without one, the normal platform
        // picked by getNormalPlatform is tried next.
        if (blockInfo != null) {
            // 优先选择优先级配置中的平台
            ThirdPartyBlockInfo.PrioritConfig priorConfig = configManager.chosePriorBlockConfig(blockInfo.getPrioritConfig());
            String platformName;
            NativeAdBeanPro adData;
            if (priorConfig != null) {
                // 优先广告位选择
                platformName = priorConfig.getThirdPartyName();
                // 获取原生广告数据
                adData = NativeCacheManager.getInstance().getNativeCache(ourBlockId, platformName);
                // On a hit, event "1700" is reported and recordPlatform marks the block SHOWING
                // before the bean is returned.
                if (adData != null) {
                    Logger.d(TAG, "getNativeAdBeanPro: "+adData.platformName+" blockId:"+ourBlockId);
                    reportEvent("1700", ourBlockId);
                    recordPlatform(adData, platformName, priorConfig.getThirdPartyBlockId());
                    return adData;
                } else {
                    Logger.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
                }
            } else {
                Logger.w(TAG, "getNativeAdBeanPro: [prior block config is null.]");
            }

            // 随机请求广告
            Logger.i(TAG, "getNativeAdBeanPro: [choose lucky platform.]");
            // The fallback uses the same cache lookup and recording steps, with the normal
            // platform's name and third-party block id.
            ThirdPartyBlockInfo.BlockConfig blockConfig = configManager.getNormalPlatform(ourBlockId);
            if (blockConfig != null) {
                platformName = blockConfig.getThirdPartyName();
                // 获取原生广告数据
                adData = NativeCacheManager.getInstance().getNativeCache(ourBlockId, platformName);
                if (adData != null) {
                    Logger.d(TAG, "getNativeAdBeanPro: "+adData.platformName+" blockId:"+ourBlockId);
                    reportEvent("1700", ourBlockId);
                    recordPlatform(adData, blockConfig.getThirdPartyName(), blockConfig.getThirdBlockId());
                    return adData;
                } else {
                    Logger.w(TAG, "getNativeAdBeanPro: [getNativeCache return null.]");
                }
            } else {
                Logger.w(TAG, "getNativeAdBeanPro: [choose lucky platform, the return info is null.]");
            }
        } else {
            Logger.w(TAG, "The third-party block Info is null.]");
        }
        // 重新预加载
        loadNativeAd();
        // Reached when there is no block info or neither platform had a cached ad; the
        // loadNativeAd call just before has already started a config fetch or a new preload round.
        return null;
    }

    /**
     * Returns null when ConfigManager has no processor for 5; every caller checks for that.
     */
    private NativeConfigManager getNativeConfigProcessor() {
        return (NativeConfigManager) ConfigManager.getInstance().getConfigProcessor(5, null);
    }

    /**
     * 记录原生广告数据对应的平台
     *
     * @param adData 原生广告数据
     */
    private void recordPlatform(NativeAdBeanPro adData, String thirdpartyName, String platformBlockId) {
        // SHOWING keeps onCacheReady from firing onAdLoaded again for this block until onAdClose
        // or the listener's onAdClose removes the state.
        blockStates.put(adData.ourBlockId, STATUS_SHOWING);

        // The adapter is looked up again from the factory with the same name and block id; if the
        // factory returns null, later exposure, click and close calls for this bean do nothing.
        NativeAdapter platform = NativePlatformFactory.getThirdPartyPlatform(thirdpartyName, platformBlockId);
        platformByBean.put(adData, platform);
    }

    /**
     * Even with a valid config, loadNativeAd goes through downloadNativeAd, where preloadPlatform
     * skips adapters still reporting 1 or 2 for a block.
     */
    public void onAdExposure(View view, NativeAdBeanPro bean) {
        NativeAdapter platform = platformByBean.get(bean);
        if (null != platform) {
            platform.show(activityRef.get(), bean, view);
            Logger.p(1, "onAdExposure:   " + platform.getClass().getSimpleName() + " " + bean.ourBlockId +  "   成功" );
        }

        // 真正展示调用预加载
        if (autoReload)
            loadNativeAd();
    }

    /**
     * Nothing happens for a bean that getAdData never returned or that onAdClose has already
     * removed.
     */
    public void onAdClick(View view, NativeAdBeanPro bean) {
        NativeAdapter platform = platformByBean.get(bean);
        if (null != platform)
            platform.click(view, bean);
    }

    /**
     * Removing the block state lets the next onCacheReady report onAdLoaded again for this block.
     */
    public void onAdClose(View view, NativeAdBeanPro bean) {
        NativeAdapter platform = platformByBean.get(bean);
        if (null != platform)
            platform.unbindView(view, bean);

        // 移除记录的广告实例
        platformByBean.remove(bean);

        // 清除记录的状态
        blockStates.remove(bean.ourBlockId);
    }

    /**
     * Created per preload; holds the manager weakly, blockId is the third-party block id, and
     * adKey is built the same way as PlatformEntry's.
     */
    private static class PlatformAdListener implements AdStatusListener {
        private NativeAdapter platform;
        private String blockId;
        private int priority;
        private String adKey;
        private WeakReference<NativeAdManager> managerRef;

        public PlatformAdListener(final NativeAdManager manager, NativeAdapter platform, String blockId,
                int priority) {
            this.managerRef = new WeakReference<>(manager);
            this.platform = platform;
            this.blockId = blockId;
            this.priority = priority;
            this.adKey = NativePlatformFactory.getPlatformAdKey(platform.getPlatformName(), blockId);
        }

        @Override
        public void onCacheReady(String ourBlockId) {
            Logger.p(1030, platform.getClass().getSimpleName() + " " + blockId);
            Logger.d(TAG, "onCacheReady:" + ourBlockId);
            if (managerRef.get() != null) {
                Set<PlatformEntry> entries = managerRef.get().platformEntriesByBlock.get(ourBlockId);
                if (entries != null) {
                    for (final PlatformEntry entry : entries) {
                        if (adKey.equals(entry.adKey)) {
                            if (managerRef.get().hasListener) {

                                // 广告展示过程中, 广告缓存不回调
                                Integer adStatus = managerRef.get().blockStates.get(ourBlockId);
                                if (adStatus == null || adStatus == STATUS_FAILED || adStatus == STATUS_NONE) {
                                    managerRef.get().blockStates.put(ourBlockId, STATUS_LOADED);
                                    managerRef.get().adListener.onAdLoaded(ourBlockId);
                                }
                            }
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void onAdFailed(String ourBlockId, ValretixAdsError error, String msg) {
            Logger.p(1032, platform.getClass().getSimpleName() + " " + blockId);
            Logger.d(TAG, "onAdFailed:" + ourBlockId + "   " + error + "   " + msg);

            if (managerRef.get() != null) {
                Set<PlatformEntry> entries = managerRef.get().platformEntriesByBlock.get(ourBlockId);
                if (null != entries) {
                    boolean allFailed = true;
                    for (final PlatformEntry entry : entries) {
                        if (!entry.isFailed()) {
                            allFailed = false;
                            break;
                        }
                    }

                    if (allFailed && managerRef.get().hasListener) {
                        managerRef.get().adListener.onAdLoadFailed(ourBlockId, 1001, "No AD.");
                    }
                } else {
                    if (managerRef.get().hasListener) {
                        managerRef.get().blockStates.put(ourBlockId, STATUS_FAILED);
                        managerRef.get().adListener.onAdLoadFailed(ourBlockId, -1, "Unknown error!");
                    }
                }
            }
        }

        @Override
        public void onAdShow(String ourBlockId, String instId) {
            Logger.d(TAG, "onAdShow:" + ourBlockId);
            // 更新展示次数缓存
            ShowLimitManager.updateShowLimit(ourBlockId);
            // 更新展示限制
            String limitKey = priority == PRIOR_TYPE
                    ? "native" + instId + "priorit" : "native" + instId;
            ShowLimitManager.updateShowLimit(limitKey);
            if (managerRef.get() != null && managerRef.get().hasListener) {
                managerRef.get().blockStates.put(ourBlockId, STATUS_EXPOSED);
                managerRef.get().adListener.onAdDisplayed(ourBlockId);
            }
        }

        @Override
        public void onAdClick(String ourBlockId) {
            Logger.d(TAG, "onAdClick:" + ourBlockId);
            if (managerRef.get() != null && managerRef.get().hasListener) {
            	 managerRef.get().blockStates.put(ourBlockId, STATUS_CLICKED);
            	 managerRef.get().adListener.onAdClicked(ourBlockId);
            }
        }

        @Override
        public void onAdClose(String ourBlockId) {
            Logger.d(TAG, "onAdClose:" + ourBlockId);
            // 广告关闭, 清除记录的状态
            if (managerRef.get() != null) {
                managerRef.get().blockStates.remove(ourBlockId);
            }
        }
    }
}
