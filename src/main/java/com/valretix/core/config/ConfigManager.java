/*
 * Keeps one ConfigProcessor per ad type, requests config over HTTP through HttpHelper, and on
 * failure falls back to a JSON string cached in LocalStorage. SSP type 2 takes the aggregation
 * path: a parsed map of five parts is checked and copied into the processor, and a ConfigCallback
 * hears the outcome. Other SSP types decode an AdData object, apply macro replacement, store it,
 * and pass the block id to an AdConfigListener. The public sync methods create the processor
 * first, then post a request report, then fetch, so a supported type already has a processor when
 * the response is applied.
 */
package com.valretix.core.config;

import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.helper.MacroReplacer;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.ConfigRequestListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.ConfigCallback;
import com.valretix.core.SdkContext;
import com.valretix.listener.AdConfigListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {

    private static final String TAG = "ValretixAds_AdConfigManager";
    /**
     * Volatile so that a thread reading a non-null instance in getInstance also sees the fully
     * constructed object under double-checked locking.
     */
    private static volatile ConfigManager instance = null;
    /**
     * Processors are stored only under the autoboxed Integer ad type, so every block id of one ad
     * type shares the same processor.
     */
    private HashMap<Object, ConfigProcessor> configProcessors = new HashMap<>();

    private ConfigManager() {

    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    /**
     * Maps ad type to its processor: 1 video, 2 interstitial, 4 splash, 5 native. Any other type
     * adds nothing, and an existing entry is never replaced, so repeated calls keep the first
     * processor.
     */
    public void createConfigManager(int adType, String blockId) {
        if (!configProcessors.containsKey(adType) && !configProcessors.containsKey(blockId)) {
            switch (adType) {
                case 2:
                    configProcessors.put(adType, new InterstitialConfigManager());
                    break;
                case 1:
                    configProcessors.put(adType, new VideoConfigManager());
                    break;
                case 5:
                    configProcessors.put(adType, new NativeConfigManager());
                    break;
                case 4:
                    configProcessors.put(adType, new SplashConfigManager());
                    break;
            }
        }
    }

    /**
     * 获取广告类型对应的配置处理器，不存在时先创建
     */
    public ConfigProcessor getConfigProcessor(int adType, String blockId) {
        // For an unsupported type such as 3, creation adds nothing and get returns null, which is
        // why the apply methods check for null.
        if (configProcessors.containsKey(adType)) {
            return configProcessors.get(adType);
        } else {
            createConfigManager(adType, blockId);
            return configProcessors.get(adType);
        }
    }

    /**
     * 聚合广告 Config 加载
     */
    public void syncAggregationConfig(int adType, String moduleId, final ConfigCallback callback) {
        // The aggregation request uses an empty block id throughout, so its processor, report and
        // cache lookup depend on the ad type alone.
        createConfigManager(adType, "");
        reportConfigRequest(2, adType, "");
        fetchAggregationConfig(adType, SdkContext.sAppKey, "", moduleId, callback);
    }

    /**
     * 广告 Config 加载
     */
    public void syncConfig(int sspType, final int adType, String appKey, final String blockId,
                           String moduleId, final AdConfigListener listener) {
        // Creating the processor before the fetch means the response handler's lookup finds an
        // existing processor for any supported ad type.
        createConfigManager(adType, blockId);
        reportConfigRequest(sspType, adType, blockId);
        fetchAdConfig(sspType, adType, appKey, blockId, moduleId, listener);
    }

    /**
     * 上报配置请求事件
     */
    private void reportConfigRequest(int sspType, int adType, String blockId) {
        // SSP type 2 reports without a block id or extra info. Any other value is reported as SSP
        // type 1, so an sspType of 3 still posts setSspType(1) with the block id.
        if (sspType == 2) {
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setSspType(2).setAdType(adType).setEventType("01");
            AdReporter.getInstance().postReport(event);
        } else {
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setSspType(1).setAdType(adType).setBlockId(blockId).setEventType("01");
            AdReporter.getInstance().postReport(ReportHelper.addExtraInfo(adType, event));
        }
    }

    /**
     * 请求广告配置，失败时读取本地缓存
     */
    private void fetchAdConfig(final int sspType, final int adType,
                               String appKey, final String blockId, String moduleId,
                               final AdConfigListener listener) {
        // All outcomes arrive in the anonymous listener below. Both a bad response and a failed
        // request end in onRequestFailed, which is the only place the cache is read.
        HttpHelper.getInstance().getConfig(sspType, adType, appKey, blockId, moduleId,
                new ConfigRequestListener() {

                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> responseObject) {
                        // A null or empty map counts as a failure and leads to the cached-config
                        // fallback with CONFIG_ERROR.
                        if (responseObject != null && !responseObject.isEmpty()) {
                            try {
                                if (sspType == 2) {
                                    // The ConfigCallback adapter turns aggregation completion into
                                    // listener.onFinished(blockId). An aggregation error is
                                    // dropped here, so the listener then hears nothing.
                                    ConfigManager.this.applyAggregationConfig(adType, responseObject, new ConfigCallback() {
                                        @Override
                                        public void onComplete(Object... args) {
                                            if (listener != null) {
                                                listener.onFinished(blockId);
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String msg) {
                                        }
                                    });
                                } else {
                                    JSONObject jsonObject = (JSONObject) responseObject.get("AdData");
                                    // A missing AdData entry calls this listener's own
                                    // onRequestFailed, so a response without that entry is
                                    // replaced by the cached config.
                                    if (jsonObject == null) {
                                        //http_data_error
                                        onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                                    } else {
                                        ConfigManager.this.applyAdConfig(adType, blockId, jsonObject, listener);
                                    }
                                }
                            } catch (Exception e) {
                                // The unchecked casts, the AdData cast and JSON handling can throw
                                // here. Any exception is treated as bad data and also falls back
                                // to the cache.
                                Logger.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                                onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                            }
                        } else {
                            //http_data_error
                            onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                        }
                    }

                    @Override
                    public void onRequestFailed(int adType, ValretixAdsError error) {
                        Logger.i(TAG, "onRequestFailed:" + adType + " error:" + error);
                        // The cache key depends on both SSP type and ad type, so aggregation and
                        // non-aggregation configs of one ad type never read each other's data.
                        String localData = getLocalConfigData(sspType,adType, blockId);
                        if (!TextUtils.isEmpty(localData)) {
                            try {
                                JSONObject jsonData = new JSONObject(localData);
                                if (sspType == 2) {
                                    // Cached aggregation data is stored as raw JSON, so it is
                                    // parsed again into the same five-part map that a live
                                    // response provides.
                                    Map<String, Object> responseObject = HttpHelper.parseMediationConfig(jsonData);
                                    ConfigManager.this.applyAggregationConfig(adType, responseObject, new ConfigCallback() {
                                        @Override
                                        public void onComplete(Object... args) {
                                            if (listener != null) {
                                                listener.onFinished(blockId);
                                            }
                                        }

                                        @Override
                                        public void onError(int errorCode, String msg) {
                                        }
                                    });
                                } else {
                                    ConfigManager.this.applyAdConfig(adType, blockId, jsonData, listener);
                                }
                            } catch (Exception exception) {
                                Logger.e(TAG, "Failed to setup the ads config, error msg: " + exception.getMessage());
                            }
                        } else {
                            // On an empty cache or a parse error this path only logs, and neither
                            // the listener nor any callback is notified.
                            Logger.d(TAG, "Failed to get ads config, local cache is empty.");
                        }
                    }

                });

    }

    /**
     * 异步获取Config
     */
    private void fetchAggregationConfig(int adType, String appKey, final String blockId,
                                        String moduleId, final ConfigCallback callback) {
        // The SSP type is fixed to 2, so this method serves only the aggregation path and reads
        // the aggregation cache key on failure.
        HttpHelper.getInstance().getConfig(2, adType, appKey, blockId, moduleId,
                new ConfigRequestListener() {
                    @Override
                    public void onRequestStart() {
                    }

                    @Override
                    public void onRequestSuccess(int adType, Map<String, Object> responseObject) {
                        // Unlike fetchAdConfig, this passes the caller's callback straight to
                        // applyAggregationConfig, so an incomplete config reaches it as
                        // onError(-1, null).
                        if (responseObject != null && !responseObject.isEmpty()) {
                            try {
                                ConfigManager.this.applyAggregationConfig(adType, responseObject, callback);
                            } catch (Exception e) {
                                Logger.e(TAG, "Failed to setup the ads config, error msg: " + e.getMessage());
                                //http_data_error
                                onRequestFailed(adType, ValretixAdsError.CONFIG_DATA_ERROR);
                            }
                        } else {
                            //http_data_error
                            onRequestFailed(adType, ValretixAdsError.CONFIG_ERROR);
                        }
                    }

                    @Override
                    public void onRequestFailed(int adType, ValretixAdsError error) {
                        Logger.i(TAG, "onRequestFailed:" + adType + " error:" + error);
                        String localData = getLocalConfigData(2,adType, blockId);
                        if (!TextUtils.isEmpty(localData)) {
                            try {
                                JSONObject jsonData = new JSONObject(localData);
                                Map<String, Object> responseObject = HttpHelper.parseMediationConfig(jsonData);
                                ConfigManager.this.applyAggregationConfig(adType, responseObject, callback);
                            } catch (Exception exception) {
                                Logger.e(TAG, "Failed to setup the ads config, error msg: " + exception.getMessage());
                                // The callback is always notified on this failure path, with code
                                // -1 and a null message, whether the cached JSON fails to parse or
                                // the cache is empty.
                                if (null != callback) callback.onError(-1, null);
                            }
                        } else {
                            Logger.d(TAG, "Failed to get ads config, local cache is empty.");
                            if (null != callback) callback.onError(-1, null);
                        }
                    }
                });
    }

    /**
     * 获取本地缓存的Config数据
     */
    private String getLocalConfigData(int sspType,int adType, String blockId) {
        // Example: sspType 1, adType 5 and blockId "b7" read the key "dsp_native_data" followed by
        // "b7". Native non-aggregation data is cached per block, while the other keys cover one ad
        // type each.
        String localData = "";
        switch (adType) {
            case 1:
                localData = sspType == 2 ? LocalStorage.getString("video_data") : LocalStorage.getString("dsp_video_data");
                break;
            case 2:
                localData = sspType == 2 ?  LocalStorage.getString("interstitial_data") : LocalStorage.getString("dsp_interstitial_data");
                break;
            case 5:
                localData = sspType == 2 ? LocalStorage.getString("native_data") : LocalStorage.getString("dsp_native_data"+blockId);
                break;
            // Splash (4) and any other type return the empty string, so their failure path always
            // takes the empty-cache branch.
            default:
                break;
        }
        return localData;
    }

    private void applyAggregationConfig(int adType, Map<String, Object> responseObject,
                                        ConfigCallback callback) {
        // These casts are unchecked, so a value of the wrong type throws a ClassCastException here
        // or later, and both callers catch it.
        GlobalConfig globalConfig = (GlobalConfig) responseObject.get("globalConfig");
        List<AppBlockInfo> appBlockInfos = (List<AppBlockInfo>) responseObject.get("appBlockIdList");
        List<ThirdPartyAppInfo> thirdPartyAppInfos = (List<ThirdPartyAppInfo>) responseObject.get("thirdPartyAppInfo");
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) responseObject.get("thirdBlockList");
        ServerInfo serverInfo = (ServerInfo) responseObject.get("serverInfo");

        // The lookup uses an empty block id, so the processor is found by ad type alone and may be
        // created here if it is missing.
        ConfigProcessor configProcessor = getConfigProcessor(adType, "");
        if (null != configProcessor) {
            // All-or-nothing: every part must be present and each list non-empty, otherwise the
            // processor is left unchanged and the callback gets onError.
            if (globalConfig != null && appBlockInfos != null && !appBlockInfos.isEmpty()
                    && thirdPartyAppInfos != null && !thirdPartyAppInfos.isEmpty()
                    && thirdPartyBlockInfos != null && !thirdPartyBlockInfos.isEmpty()
                    && serverInfo != null) {

                configProcessor.setGlobalConfig(globalConfig);
                configProcessor.setAppBlockInfos(appBlockInfos);
                configProcessor.setThirdPartyAppInfos(thirdPartyAppInfos);
                configProcessor.setThirdPartyBlockInfos(thirdPartyBlockInfos);
                configProcessor.setServerInfo(serverInfo);
                // onComplete runs only after all five setters, so a callback that reads the
                // processor sees the full new config.
                if (null != callback) callback.onComplete();
            } else {
                Logger.e(TAG, "The aggregation config is incomplete.");
                if (null != callback) callback.onError(-1, null);
            }
        } else {
            Logger.e(TAG, "aggr get configProcessor error!!!");
            if (null != callback) callback.onError(-1, null);
        }
    }

    private void applyAdConfig(int adType, String blockId, JSONObject jsonObject, AdConfigListener listener) {
        if (jsonObject != null) {
            AdData adData = new AdData();
            // The AdData is filled from the JSON object before any other step.
            adData.decode(jsonObject);
            // 替换宏
            MacroReplacer.replaceMacro(SdkContext.sApplicationContext, adData);
            // Macros are replaced before the AdData is stored, so a later read through getAdData
            // returns the replaced values.
            ConfigProcessor configProcessor = getConfigProcessor(adType, blockId);
            if (null != configProcessor) {
                configProcessor.setAdData(adData);
            } else {
                Logger.e(TAG, "dsp get configProcessor error!!!");
            }

            // The listener is notified even when no processor exists for the type, and the data is
            // then discarded. A null jsonObject skips everything, including the listener.
            if (listener != null) {
                listener.onFinished(blockId);
            }
        }
    }

}
