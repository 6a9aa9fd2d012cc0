/*
 * Holds the native-ad configuration sent by the server and uses it to decide whether a block may
 * show an ad and which third-party adapter serves it. The setters build lookup maps keyed by our
 * block id or third-party name, mostly only on the first non-empty call. setThirdPartyBlockInfos
 * also syncs the show-limit counters that the selection methods later read back under the same
 * "native"-prefixed keys. judgeBlockIsAllow and impressionLimit gate a block, while
 * chosePriorBlockConfig (priority list) and getNormalPlatform (weighted list) pick an adapter and
 * record each checked platform's readiness as JSON in readyPlatforms. Adapter status code 2 is
 * what every method here treats as ready.
 */
package com.valretix.core.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.BlockConfig;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.PrioritConfig;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.SdkContext;
import com.valretix.core.bean.NormalConfigGroup;
import com.valretix.core.bean.PrioritConfigGroup;
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.factory.NativePlatformFactory;
import com.valretix.platform.nativead.NativeAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 调用后台配置的广告平台在缓存中时，点位就起作用
 */

public class NativeConfigManager extends ConfigProcessor {
    private static final String TAG = "ValretixAds_NativeConfigManager";

    private AdData adData;

    private GlobalConfig globalConfig;

    /**
     * Keyed by AppBlockInfo.getOurBlockId(); built once by setAppBlockInfos and read by the rate
     * and show-limit gates.
     */
    private Map<String, AppBlockInfo> appBlockInfoMap;

    /**
     * Keyed by third-party name; it is only written and returned here, never read by the selection
     * logic.
     */
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfoMap;

    /**
     * Keyed by ThirdPartyBlockInfo.getBlockId(), which every lookup here compares against our
     * block id.
     */
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;

    /**
     * Holds the first non-null server info received; later ones are dropped.
     */
    private ServerInfo serverInfo;

    //当前影响的点位id
    private String ourBlockId = "";

    //执行流程时存储的第三方状态
    private String readyPlatforms ="";

    @Override
    public void setAdData(AdData adData) {
        // A null argument leaves the current data in place, but any non-null value replaces it,
        // unlike the global config and server info, which keep the first value.
        if (adData == null) {
            return;
        }
        this.adData = adData;

    }

    @Override
    public AdData getAdData() {
        return this.adData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (globalConfig == null) {
            return;
        }
        // The app key is always overwritten from SdkContext, whatever the server sent.
        globalConfig.setAppkey(SdkContext.sAppKey);
        int supportNetworkType = globalConfig.getSupportNetworkType();
        // Any network type outside 0..1 is forced to 1, so for example -1 or 5 both become 1.
        if(supportNetworkType < 0 || supportNetworkType > 1) {
            globalConfig.setSupportNetworkType(1);
        }
        long lifeCycle = globalConfig.getLifeCycle();
        // The lifecycle is in milliseconds and is floored at 30 minutes (1,800,000 ms), so a
        // server value of 600,000 (10 minutes) is raised to 1,800,000.
        if (lifeCycle < 30 * 60 * 1000) {
            globalConfig.setLifeCycle(30 * 60 * 1000);
        }
        // Records when this config was received; the timestamp is saved together with it below.
        globalConfig.setTimeStamp(System.currentTimeMillis());
        // The config is persisted on every call, so storage holds the latest normalized config
        // even though memory keeps the first one.
        LocalStorage.putString("native_global_config",
                globalConfig.encode(null).toString());
        Logger.d(TAG, "new globalConfig-->" + globalConfig.toString());
        // Only the first accepted config stays in memory; later ones reach storage only.
        if(this.globalConfig == null) {
            this.globalConfig = globalConfig;
        }

    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return this.globalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlocks) {
        // The list must not be null because isEmpty is called on it; an empty list leaves the map
        // untouched.
        if (appBlocks.isEmpty()) return;
        // The map is built only once, so later lists are ignored entirely, including new blocks.
        // Entries with an empty id are skipped, and for a duplicate id the last entry wins.
        if(appBlockInfoMap == null) {
            appBlockInfoMap = new HashMap<>();
            for (AppBlockInfo blockInfo : appBlocks) {
                if (!TextUtils.isEmpty(blockInfo.getOurBlockId())) {
                    appBlockInfoMap.put(blockInfo.getOurBlockId(), blockInfo);
                }
            }
            Logger.d(TAG, "AppBlockInfoMap-->" + appBlockInfoMap.toString());
        }

    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return this.appBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> appInfos) {
        if (appInfos.isEmpty()) return;
        // Same build-once rule as the block map, but keyed by third-party name, with empty names
        // skipped and the last duplicate kept.
        if(this.thirdPartyAppInfoMap == null) {
            this.thirdPartyAppInfoMap = new HashMap<>();
            for (ThirdPartyAppInfo appInfo : appInfos) {
                if(!TextUtils.isEmpty(appInfo.getThirdPartyName())) {
                    thirdPartyAppInfoMap.put(appInfo.getThirdPartyName(), appInfo);
                }
            }
            Logger.d(TAG, "ThirdInfoMap-->" + thirdPartyAppInfoMap.toString());
        }

    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return this.thirdPartyAppInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdBlocks) {
        if (thirdBlocks.isEmpty()) return;
        // Built only from the first non-empty list; later calls neither replace the map nor resync
        // any counters.
        if (thirdPartyBlockInfoMap == null) {
            thirdPartyBlockInfoMap = new HashMap<>();
            for (ThirdPartyBlockInfo blockInfo : thirdBlocks) {
                if (!TextUtils.isEmpty(blockInfo.getBlockId())) {
                    // Entries with an empty block id are not mapped, but their counters are still
                    // synced below.
                    thirdPartyBlockInfoMap.put(blockInfo.getBlockId(), blockInfo);
                }
                // Three counter keys are synced per block: the block id itself,
                // "native"+name+"priorit" for each priority entry, and "native"+name for each
                // normal entry. These are the keys impressionLimit, chosePriorBlockConfig,
                // getNormalPlatform and getCacheReady read back.
                ShowLimitManager.syncShowLimit(blockInfo.getBlockId());
                List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigs = blockInfo.getPrioritConfig();
                if (prioritConfigs != null && !prioritConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritConfig prioritConfig : prioritConfigs) {
                        if (prioritConfig != null) {
                            ShowLimitManager.syncShowLimit("native" + prioritConfig.getThirdPartyName() + "priorit");
                        }
                    }
                }
                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = blockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : blockConfigs) {
                        if (blockConfig != null) {
                            ShowLimitManager.syncShowLimit("native" + blockConfig.getThirdPartyName());
                        }
                    }
                }
            }
            Logger.d(TAG, "third blockInfoMap-->" + thirdPartyBlockInfoMap.toString());
        }

    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return this.thirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (serverInfo == null) {
            return;
        }

        if(this.serverInfo == null){
            this.serverInfo = serverInfo;
        }

    }

    @Override
    public ServerInfo getServerInfo() {
        return this.serverInfo;
    }

    /**
     * For each block, collects the priority entries whose adapter is either missing or not at
     * status 2. It returns one group per block that has at least one such entry, and an empty list
     * when no block info is loaded.
     */
    public List<PrioritConfigGroup> getNotReadyPriorit() {
        List<PrioritConfigGroup> blockConfigList = new ArrayList<>();
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
        } else {
            for (String key : thirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(key);
                List<ThirdPartyBlockInfo.PrioritConfig> notReady = new ArrayList<>();
                List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigList = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritConfigList != null && !prioritConfigList.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritConfig priority : prioritConfigList) {
                        // Entries with no third-party name are skipped, so they never count as not
                        // ready.
                        if (!TextUtils.isEmpty(priority.getThirdPartyName())) {
                            String thirdPartyName = priority.getThirdPartyName();
                            String adapterId = priority.getThirdPartyBlockId();
                            NativeAdapter nativeAdapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                            if (nativeAdapter != null) {
                                // contains relies on PrioritConfig equality, so an entry repeated
                                // within the same block is listed only once.
                                if (nativeAdapter.getStatusCode("") != 2
                                        && !notReady.contains(priority)) {
                                    notReady.add(priority);
                                }
                            } else {
                                // A missing adapter is created here as a side effect. Its entry is
                                // still counted as not ready because the new adapter's status is
                                // not checked in this pass.
                                NativePlatformFactory.createThirdPartyPlatform(thirdPartyName, adapterId);
                                if (!notReady.contains(priority))
                                    notReady.add(priority);
                            }
                        }
                    }
                }
                // A block whose entries are all ready, or which has no named entries, produces no
                // group.
                if (!notReady.isEmpty()) {
                    PrioritConfigGroup config = new PrioritConfigGroup();
                    config.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    config.setList(notReady);
                    blockConfigList.add(config);
                }
            }
        }
        return blockConfigList;
    }

    /**
     * Same walk as getNotReadyPriorit, but over normal configs, whose adapter id comes from
     * getThirdBlockId rather than getThirdPartyBlockId.
     */
    public List<NormalConfigGroup> getNotReadyNormal() {
        List<NormalConfigGroup> blockConfigList = new ArrayList<>();
        if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
        } else {
            for (String key : thirdPartyBlockInfoMap.keySet()) {
                ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(key);
                List<ThirdPartyBlockInfo.BlockConfig> notReady = new ArrayList<>();
                List<ThirdPartyBlockInfo.BlockConfig> configList = thirdPartyBlockInfo.getConfigs();
                if (configList != null && !configList.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : configList) {
                        if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
                            String thirdPartyName = blockConfig.getThirdPartyName();
                            String adapterId = blockConfig.getThirdBlockId();
                            NativeAdapter nativeAdapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                            if (nativeAdapter != null) {
                                if (nativeAdapter.getStatusCode("") != 2
                                        && !notReady.contains(blockConfig)) {
                                    notReady.add(blockConfig);
                                }
                            } else {
                                // As with the priority list, a missing adapter is created and its
                                // config is reported as not ready in this same call.
                                NativePlatformFactory.createThirdPartyPlatform(thirdPartyName, adapterId);
                                if (!notReady.contains(blockConfig))
                                    notReady.add(blockConfig);
                            }
                        }
                    }
                }
                if (!notReady.isEmpty()) {
                    NormalConfigGroup config = new NormalConfigGroup();
                    config.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                    config.setList(notReady);
                    blockConfigList.add(config);
                }
            }
        }
        return blockConfigList;
    }

    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId)) {
            Logger.e(TAG, "blockId is null");
            return false;
        }
        //客户端返回的impression
        ShowLimit showLimit = ShowLimitManager.getShowLimit(ourBlockId);
        Logger.d(TAG, "showLimit-->" + showLimit);
        // A missing counter or an empty block map means the block is not allowed.
        if (showLimit == null || appBlockInfoMap == null || appBlockInfoMap.isEmpty()) {
            return false;
        }
        boolean allowed =false;
        // A block absent from the map returns false without sending any report.
        AppBlockInfo appBlockInfo = appBlockInfoMap.get(ourBlockId);
        if (appBlockInfo != null) {
            try {
                Logger.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
                // A show limit of "0" means unlimited, so the block is allowed without comparing
                // impressions.
                if ("0".equals(appBlockInfo.getShowLimit())) return true;
                // With a limit of "5", 3 impressions are allowed; at 5 impressions the else branch
                // reports event 1704 and returns false. A non-numeric limit throws
                // NumberFormatException, which is caught below and also yields false.
                if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                    return true;
                } else {
                    allowed =false;
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1704");
                    AdReporter.getInstance().reportNative(event);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                allowed = false;
            }
        }
        return allowed;
    }

    /**
     * Samples the block's configured rate to decide whether this request may proceed, and reports
     * event 1705 on a miss. An unknown block, or one whose stored id is empty, returns false
     * without a report.
     */
    public boolean judgeBlockIsAllow(String ourBlockId) {
        if (TextUtils.isEmpty(ourBlockId) || appBlockInfoMap == null || appBlockInfoMap.isEmpty()) {
            return false;
        }
        boolean judge = false;
        AppBlockInfo appBlockInfo = appBlockInfoMap.get(ourBlockId);
        if (appBlockInfo != null && !TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
            judge = isRateHit(appBlockInfo.getRate());
            if (!judge) {
                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1705");
                AdReporter.getInstance().reportNative(event);
            }
        }
        return judge;
    }

    /**
     * A rate of exactly 1 always hits; any other rate becomes whole percent by truncation and is
     * compared against a uniform draw from 0 to 99.
     */
    private static boolean isRateHit(double rate) {
        if (rate == 1) {
            return true;
        }
        if (rate > 0 || rate <= 1) {
            // For a rate of 0.3, intRate is 30, so draws 0..29 hit, about 30% of the time. A rate
            // of 0 or 0.005 truncates to 0 and never hits, 1.5 gives 150 and always hits, and a
            // negative rate never hits.
            int intRate = (int) (rate * 100);
            Random random = new Random();
            int i = random.nextInt(100);
            if (i < intRate) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first ready, under-limit priority entry whose index is 1, or null. It records
     * each checked platform's readiness in readyPlatforms.
     */
    public PrioritConfig chosePriorBlockConfig(List<PrioritConfig> prioritConfigList) {
        if (prioritConfigList == null || prioritConfigList.isEmpty()) {
            return null;
        }
        List<PrioritConfig> tempTypeList = new ArrayList<>();
        JSONObject readyPlatformsJson = new JSONObject();

        // Entries with no name or no existing adapter are skipped and left out of the JSON; unlike
        // getNotReadyPriorit, no adapter is created here.
        for (PrioritConfig priority : prioritConfigList) {
            String thirdPartyName = priority.getThirdPartyName();
            String adapterId = priority.getThirdPartyBlockId();
            if (!TextUtils.isEmpty(thirdPartyName)) {
                NativeAdapter nativeAdapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                if (nativeAdapter != null) {
                    int impression = 0;
                    try {
                        // The counter key holds no block id, so one platform's priority
                        // impressions are counted together across all blocks. A
                        // NumberFormatException in this block skips the entry without recording
                        // it.
                        impression = ShowLimitManager.getShowLimit("native" + thirdPartyName + "priorit").getImpression();
                        //如果设置了有限制
                        if (priority.getShowNumber() != 0) {
                            // An entry at or above its show number is dropped entirely and does
                            // not appear in the JSON.
                            if (impression < priority.getShowNumber()) {
                                if (nativeAdapter.getStatusCode("") == 2) {
                                    tempTypeList.add(priority);
                                    try {
                                        // The JSON is keyed by platform name, so two entries for
                                        // the same platform keep only the status of the later one.
                                        readyPlatformsJson.put(priority.getThirdPartyName(), "true");
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    try {
                                        readyPlatformsJson.put(priority.getThirdPartyName(), "false");
                                    } catch (JSONException e) {
                                    }
                                }
                            }
                        } else {
                            if (nativeAdapter.getStatusCode("") == 2) {
                                tempTypeList.add(priority);
                                try {
                                    readyPlatformsJson.put(priority.getThirdPartyName(), "true");
                                } catch (JSONException e) {
                                }
                            } else {
                                try {
                                    readyPlatformsJson.put(priority.getThirdPartyName(), "false");
                                } catch (JSONException e) {
                                }
                            }
                        }
                    } catch(NumberFormatException e) {}
                }
            }
        }
        // readyPlatforms is overwritten on every call with entries, even when nothing is chosen.
        readyPlatforms = readyPlatformsJson.toString();
        if (tempTypeList.size() > 0) {
            for (PrioritConfig prioritConfig : tempTypeList) {
                // Only index 1 counts as the priority slot: ready entries with any other index are
                // never returned here, and among several index-1 entries the first in list order
                // wins.
                if (prioritConfig.getIndex() == 1) {//优先级
                    return prioritConfig;
                }
            }
        }
        return null;
    }

    @SuppressLint("LongLogTag")
    public BlockConfig getNormalPlatform(String ourBlockId) {
        if (thirdPartyBlockInfoMap == null) {
            return null;
        }
        List<BlockConfig> tempBlockList = new ArrayList<>();
        JSONObject readyPlatformsJson = new JSONObject();
        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(ourBlockId);
        if (thirdPartyBlockInfo != null) {
            // With no configs it only logs, then falls through to pickPlatformByWeight with an
            // empty list, which returns null.
            if (thirdPartyBlockInfo.getConfigs() == null || thirdPartyBlockInfo.getConfigs().isEmpty()) {
                Logger.w(TAG, ourBlockId + " getConfigs is null");
            } else {
                int notReadyCount = 0;
                int limit = 0;
                for (BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    String thirdPartyName = blockConfig.getThirdPartyName();
                    String adapterId = blockConfig.getThirdBlockId();
                    // A missing adapter skips its config; nothing is created here.
                    NativeAdapter nativeAdapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                    if (nativeAdapter != null) {
                        //用来客户端本地控制展示次数
                        try {
                            // As in the priority path, the counter key is per platform name, not
                            // per block.
                            int impression = ShowLimitManager.getShowLimit("native" + thirdPartyName).getImpression();
                            if (blockConfig.getShowNumber() != 0) {
                                if (impression < blockConfig.getShowNumber()) {
                                    if (nativeAdapter.getStatusCode("") == 2) {
                                        tempBlockList.add(blockConfig);
                                        try {
                                            readyPlatformsJson.put(blockConfig.getThirdPartyName(), "true");
                                        } catch (JSONException e) {}
                                    }else {
                                        try {
                                            readyPlatformsJson.put(blockConfig.getThirdPartyName(), "false");
                                        } catch (JSONException e) {
                                        }
                                        // notReadyCount counts existing adapters that are not ready.
                                        // limit counts configs whose show limit is reached.
                                        notReadyCount += 1;
                                    }
                                } else {
                                    // A config at or above its show number is counted in limit and
                                    // is not a candidate.
                                    limit += 1;
                                }
                            } else {
                                if (nativeAdapter.getStatusCode("") == 2) {
                                    tempBlockList.add(blockConfig);
                                    try {
                                        readyPlatformsJson.put(blockConfig.getThirdPartyName(), "true");
                                    } catch (JSONException e) {
                                    }
                                } else {
                                    try {
                                        readyPlatformsJson.put(blockConfig.getThirdPartyName(), "false");
                                    } catch (JSONException e) {}
                                    notReadyCount += 1;
                                }
                            }
                        } catch(NumberFormatException e) {}
                    }
                }
                // When no ready, under-limit candidate exists, event 1702 is reported and null is
                // returned.
                if(tempBlockList.isEmpty()) {
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1702");
                    AdReporter.getInstance().reportNative(event);
                    return null;
                } else if(limit == thirdPartyBlockInfo.getConfigs().size()){
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1706");
                    AdReporter.getInstance().reportNative(event);
                    return null;
                }
            }
            BlockConfig result = pickPlatformByWeight(tempBlockList);
            if (result == null) {
                return null;
            } else {
                // readyPlatforms is only updated when a platform is chosen, so a failed call
                // leaves the previous value in place.
                readyPlatforms = readyPlatformsJson.toString();
                return result;
            }
        } else {
            Logger.w(TAG, ourBlockId + " not in blockinfo map ");
        }
        return null;
    }


    /**
     * Picks one config with probability proportional to its rate; a single candidate is returned
     * whatever its rate.
     */
    private BlockConfig pickPlatformByWeight(List<BlockConfig> configs) {
        if (configs == null || configs.isEmpty()) {
            return null;
        }

        if (configs.size() == 1) {
            return configs.get(0);
        }
        try {
            double previousRate = 0;
            int rates[] = new int[configs.size()];
            int total = 0;
            // Builds cumulative upper bounds in whole percent: rates 0.25, 0.5, 0.25 give 25, 75,
            // 100, and total ends as the last bound.
            for (int i = 0, size = configs.size(); i < size; ++i) {
                previousRate += configs.get(i).getRate();
                rates[i] = (int) (previousRate * 100);
                total = rates[i];
            }
            Random rand = new Random();
            // If the rates sum to less than 0.01, total is 0 and nextInt throws
            // IllegalArgumentException, which the catch below turns into null.
            int randomVal = rand.nextInt(total);

            // The first bound above the draw wins, so with bounds 25, 75, 100 a draw of 40 selects
            // index 1. A draw can only miss every bound if a rate is negative.
            for (int i = 0, size = rates.length; i < size; ++i) {
                if (randomVal < rates[i]) {
                    return configs.get(i);
                }
            }
            return null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Reports whether the block currently has any servable platform: a ready adapter that is
     * unlimited or below its show number. Priority entries are checked before normal ones. No
     * adapter is created or chosen, and readyPlatforms is not touched.
     */
    public boolean getCacheReady(String ourBlockId) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            if (thirdPartyBlockInfoMap == null || thirdPartyBlockInfoMap.isEmpty()) {
                Logger.e(TAG, "blockInfoMap is null");
            } else {
                ThirdPartyBlockInfo blockInfo = thirdPartyBlockInfoMap.get(ourBlockId);
                if (blockInfo != null) {
                    List<PrioritConfig> priorList = blockInfo.getPrioritConfig();

                    if (priorList != null && !priorList.isEmpty()) {

                        for (PrioritConfig prioritConfig : priorList) {
                            String thirdPartyName = prioritConfig.getThirdPartyName();
                            String adapterId = prioritConfig.getThirdPartyBlockId();
                            if (!TextUtils.isEmpty(thirdPartyName)) {
                                NativeAdapter adapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                                if (adapter != null && adapter.getStatusCode("") == 2) {
                                    if (prioritConfig.getShowNumber() != 0) {
                                        try {
                                            ShowLimit showLimit = ShowLimitManager.getShowLimit("native" + thirdPartyName + "priorit");
                                            // A priority entry with a limit but no counter is not
                                            // treated as available.
                                            if (showLimit != null &&
                                                    showLimit.getImpression() < prioritConfig.getShowNumber()) {
                                                return true;
                                            }
                                        } catch (NumberFormatException e) {
                                            e.printStackTrace();
                                        }

                                    } else {
                                        return true;
                                    }
                                }
                            }
                        }
                    }
                    List<BlockConfig> configList = blockInfo.getConfigs();
                    if (configList != null && !configList.isEmpty()) {
                        // number counts normal configs whose adapter is ready but whose counter is
                        // missing or already at its show number.
                        int number=0;
                        for (BlockConfig config : configList) {
                            String thirdPartyName = config.getThirdPartyName();
                            String adapterId = config.getThirdBlockId();
                            if (!TextUtils.isEmpty(thirdPartyName)) {
                                NativeAdapter adapter = NativePlatformFactory.getThirdPartyPlatform(thirdPartyName, adapterId);
                                if (adapter != null && adapter.getStatusCode("") == 2) {
                                    if (config.getShowNumber() != 0) {
                                        ShowLimit showLimit = ShowLimitManager.getShowLimit("native" + thirdPartyName);
                                        if (showLimit != null &&
                                                showLimit.getImpression() < config.getShowNumber()) {
                                            Logger.i(TAG, config.getThirdPartyName() + " is ready");
                                            return true;
                                        } else {
                                            number +=1;
                                        }
                                    } else {
                                        return true;
                                    }
                                }
                            } else {
                                Logger.e(TAG, "blockId："+ourBlockId+"  config Third name is null");
                            }
                        }
                        //找到过该广告位但每一个都无法获取
                        if(number == configList.size()) {
                            // Reached only when every normal config is ready but capped; for
                            // example, three configs, all ready, each at its show number. This
                            // reports 1706 instead of the 1702 below.
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1706");
                            AdReporter.getInstance().reportInterstitial(event);
                            return false;
                        }
                    } else {
                        // An empty normal list only logs here and still reaches the 1702 report
                        // below.
                        Logger.e(TAG, "blockId："+ourBlockId+" doen't have ad config");
                    }
                    //当所有第三方无法获取广告时，进行上报
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setBlockId(ourBlockId).setEventType("1702");
                    AdReporter.getInstance().reportInterstitial(event);
                } else {
                    // An unknown block returns false without sending any report.
                    Logger.d(TAG, "blockInfomap doesn't have this gameBlockId");
                }
            }
        }
        return false;
    }

    /**
     * Holds whatever the caller sets; the methods here that take a block id use their parameter,
     * not this field.
     */
    public String getOurBlockId() {
        return ourBlockId;
    }

    public void setOurBlockId(String ourBlockId) {
        this.ourBlockId = ourBlockId;
    }

    /**
     * JSON object mapping each checked platform name to "true" or "false", written by the last
     * chosePriorBlockConfig call or the last successful getNormalPlatform call; it is an empty
     * string before either has run.
     */
    public String getReadyPlatforms() {
        return readyPlatforms;
    }
}
