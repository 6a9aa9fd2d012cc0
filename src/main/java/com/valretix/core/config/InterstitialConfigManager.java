/*
 * Holds the interstitial ad configuration and uses it to decide whether a block may show an ad and
 * which third-party platform should serve it. The setters turn server lists into maps keyed by our
 * block id, third-party name or third-party block id, and most of them keep only the first data
 * they receive. The query methods combine those maps with adapters looked up through
 * InterstitialPlatformFactory and with per-key impression counts from ShowLimitManager. Priority
 * configs are picked by lowest index among ready platforms, and normal configs by a weighted
 * random draw. The readiness of each platform seen during a choice is recorded as JSON text per
 * block and read back through getReadyPlatforms.
 */
package com.valretix.core.config;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ShowLimit;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.LocalStorage;
import com.valretix.core.SdkContext;
import com.valretix.core.bean.NotReadyNormalInfo;
import com.valretix.core.bean.NotReadyPrioritInfo;
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.factory.InterstitialPlatformFactory;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class InterstitialConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_InterstitialConfigManager";
    private GlobalConfig globalConfig;
    private ServerInfo serverInfo;
    /**
     * Keyed by ThirdPartyBlockInfo.getBlockId(), the block id that getNotReadyPriorit,
     * choseLuckyPlatform and getCacheReady look up.
     */
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfos;
    /**
     * Keyed by third-party name; choseLuckyPlatform uses it to turn a chosen config into the app
     * info it returns.
     */
    private Map<String, ThirdPartyAppInfo> thirdPartyAppInfos;
    /**
     * Keyed by getOurBlockId(); impressionLimit, judgeBlockIsAllow and choseLuckyPlatform read it.
     */
    private Map<String, AppBlockInfo> appBlockInfos;
    /**
     * Maps a block id to JSON text of platform name to "true" or "false", written by the latest
     * platform choice for that block; the synchronized wrapper locks each single get or put.
     */
    private Map<String, String> readyPlatforms = Collections.synchronizedMap(new HashMap<String, String>());
    private AdData adData;

    @Override
    public void setAdData(AdData data) {
        // A null argument is ignored, so the stored data can be cleared only through
        // clearAdxCache.
        if (data != null) {
            adData = data;
        }
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    //设置globalConfig
    @Override
    public void setGlobalConfig(GlobalConfig tempGlobalConfig) {
        if (tempGlobalConfig != null) {
            tempGlobalConfig.setAppkey(SdkContext.sAppKey);//设置appKey

            // Values outside 0..1 are replaced by 1: 5 or -1 become 1, while 0 and 1 are kept.
            int supportNetworkType = tempGlobalConfig.getSupportNetworkType();
            if (supportNetworkType < 0 || supportNetworkType > 1) {
                tempGlobalConfig.setSupportNetworkType(1);
            }

            long lifeCycle = tempGlobalConfig.getLifeCycle();
            // Below the floor the lifeCycle is raised to 1800000: 600000 becomes 1800000, while
            // 3600000 is kept.
            if (lifeCycle < 1800000L) {
                tempGlobalConfig.setLifeCycle(1800000L);
            }

            // The timestamp and the adjusted values are set before encoding so the persisted copy
            // carries them; this write happens on every non-null call.
            tempGlobalConfig.setTimeStamp(System.currentTimeMillis());
            LocalStorage.putString("interstitial_global_config", tempGlobalConfig.encode(null).toString());
            Logger.d(TAG, "new globalConfig-->" + tempGlobalConfig.toString());

            // Only the first accepted config becomes the field; later configs are persisted, but
            // getGlobalConfig still returns the first one.
            if (globalConfig == null) {
                globalConfig = tempGlobalConfig;
            }
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }


    /**
     * @param interstitialAppBlockInfos
     * @描述：转化为map形式
     */
    @Override
    public void setAppBlockInfos(List<AppBlockInfo> interstitialAppBlockInfos) {
        // The list must be non-null; an empty list returns early and leaves any existing map as it
        // is.
        if (interstitialAppBlockInfos.isEmpty()) {
            return;
        }
        // The map is built only once, so later lists are ignored. Entries with an empty block id
        // are dropped, and for a duplicate id the last one in list order wins.
        if (appBlockInfos == null) {
            appBlockInfos = new HashMap<>();
            for (AppBlockInfo info : interstitialAppBlockInfos) {
                if (!TextUtils.isEmpty(info.getOurBlockId())) {
                    appBlockInfos.put(info.getOurBlockId(), info);
                }
            }
            Logger.d(TAG, "AppBlockInfoMap-->" + appBlockInfos.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return appBlockInfos;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfosList) {
        if (thirdPartyAppInfosList.isEmpty()) {
            return;
        }
        // Built once, like appBlockInfos; entries without a third-party name are dropped and a
        // repeated name keeps the last entry.
        if (thirdPartyAppInfos == null) {
            thirdPartyAppInfos = new HashMap<>();
            for (ThirdPartyAppInfo info : thirdPartyAppInfosList) {
                if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                    thirdPartyAppInfos.put(info.getThirdPartyName(), info);
                }
            }
            Logger.d(TAG, "ThirdInfoMap-->" + thirdPartyAppInfos.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return thirdPartyAppInfos;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> blockInfoList) {
        if (blockInfoList.isEmpty()) {
            return;
        }
        // Built once; besides indexing each block, this syncs the show limit for the block and for
        // each of its priority and normal platform entries.
        if (thirdPartyBlockInfos == null) {
            thirdPartyBlockInfos = new HashMap<>();
            for (ThirdPartyBlockInfo info : blockInfoList) {
                if (!TextUtils.isEmpty(info.getBlockId())) {
                    thirdPartyBlockInfos.put(info.getBlockId(), info);
                }
                ShowLimitManager.syncShowLimit(info.getBlockId());
                List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigs = info.getPrioritConfig();
                if (prioritConfigs != null && !prioritConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritConfig prioritConfig : prioritConfigs) {
                        if (prioritConfig != null) {
                            // Priority keys are "interstitial" + name + "priorit" and normal keys
                            // are "interstitial" + name; chosePrioritBlockConfig,
                            // choseLuckyPlatform and getCacheReady build the same strings, so all
                            // of them must change together.
                            String key = "interstitial" + prioritConfig.getThirdPartyName() + "priorit";
                            ShowLimitManager.syncShowLimit(key);
                        }
                    }
                }
                List<ThirdPartyBlockInfo.BlockConfig> configs = info.getConfigs();
                if (configs != null && !configs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                        if (blockConfig != null) {
                            String key = "interstitial" + blockConfig.getThirdPartyName();
                            ShowLimitManager.syncShowLimit(key);
                        }
                    }
                }
            }
            Logger.d(TAG, "third blockInfoMap-->" + thirdPartyBlockInfos.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return thirdPartyBlockInfos;
    }

    @Override
    public void setServerInfo(ServerInfo newServerInfo) {
        // Only the first non-null ServerInfo is kept; later ones are ignored.
        if (newServerInfo != null && serverInfo == null) {
            serverInfo = newServerInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * 获取未加载完成的优先级平台集合
     */
    public List<NotReadyPrioritInfo> getNotReadyPriorit() {

        // Returns an empty list rather than null when there is no block map; blocks whose priority
        // platforms are all ready are left out.
        List<NotReadyPrioritInfo> notReadys = new ArrayList<>();
        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
            return notReadys;
        }

        // HashMap key order is unspecified, so the order of the returned blocks is too.
        for (String blockId : thirdPartyBlockInfos.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfos.get(blockId);
            List<ThirdPartyBlockInfo.PrioritConfig> thirdNotRead = new ArrayList<>();
            List<ThirdPartyBlockInfo.PrioritConfig> justPriorit = thirdPartyBlockInfo.getPrioritConfig();

            if (justPriorit == null || justPriorit.isEmpty()) {
                continue;
            }

            for (ThirdPartyBlockInfo.PrioritConfig config : justPriorit) {
                if (TextUtils.isEmpty(config.getThirdPartyName())) {
                    continue;
                }
                String thirdName = config.getThirdPartyName();
                BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(thirdPartyBlockInfo.getBlockId(),
                        thirdName);
                if (platform != null) {
                    // Any status other than 2 counts as not ready; the selection methods treat 2
                    // as the ready state.
                    if (platform.getStatusCode("") != 2) {
                        // Uses equals, so a config equal to one already collected for this block
                        // is added only once.
                        if (!thirdNotRead.contains(config)) {
                            thirdNotRead.add(config);
                        }
                    }
                } else {
                    // Side effect: a missing adapter is created here so a later pass can find it,
                    // and its config is still reported as not ready.
                    InterstitialPlatformFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                    if (!thirdNotRead.contains(config)) {
                        thirdNotRead.add(config);
                    }
                }
            }

            if (!thirdNotRead.isEmpty()) {
                NotReadyPrioritInfo notReadyInfo = new NotReadyPrioritInfo();
                notReadyInfo.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                notReadyInfo.setList(thirdNotRead);
                notReadys.add(notReadyInfo);
            }
        }
        return notReadys;
    }


    /**
     * 获取未加载完成的普通填充组集合
     */
    @SuppressLint("LongLogTag")
    public List<NotReadyNormalInfo> getNotReadyNormal() {
        // Mirrors getNotReadyPriorit for the normal configs, including creating missing adapters,
        // and returns an empty list when there is no block map.
        List<NotReadyNormalInfo> notReadys = new ArrayList<>();

        if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
            return notReadys;
        }

        for (String blockId : thirdPartyBlockInfos.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfos.get(blockId);
            List<ThirdPartyBlockInfo.BlockConfig> thirdNotRead = new ArrayList<>();
            List<ThirdPartyBlockInfo.BlockConfig> justNormal = thirdPartyBlockInfo.getConfigs();

            if (justNormal == null || justNormal.isEmpty()) {
                continue;
            }

            for (ThirdPartyBlockInfo.BlockConfig config : justNormal) {
                if (TextUtils.isEmpty(config.getThirdPartyName())) {
                    continue;
                }
                String thirdName = config.getThirdPartyName();
                BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(
                        thirdPartyBlockInfo.getBlockId(), thirdName);
                if (platform != null) {
                    if (platform.getStatusCode("") != 2) {
                        if (!thirdNotRead.contains(config)) {
                            thirdNotRead.add(config);
                        }
                    }
                } else {
                    // As in the priority pass, the adapter is created and the config still counts
                    // as not ready.
                    InterstitialPlatformFactory.createPlatform(thirdPartyBlockInfo.getBlockId(), thirdName);
                    if (!thirdNotRead.contains(config)) {
                        thirdNotRead.add(config);
                    }
                }
            }
            // Blocks with nothing pending are omitted from the result.
            if (!thirdNotRead.isEmpty()) {
                NotReadyNormalInfo notReadyInfo = new NotReadyNormalInfo();
                notReadyInfo.setOurBlockId(thirdPartyBlockInfo.getBlockId());
                notReadyInfo.setList(thirdNotRead);
                notReadys.add(notReadyInfo);
            }
        }
        return notReadys;
    }

    /**
     * 优先级逻辑
     */
    public ThirdPartyBlockInfo.PrioritConfig chosePrioritBlockConfig(String blockId, List<ThirdPartyBlockInfo.PrioritConfig> notReadys) {
        ThirdPartyBlockInfo.PrioritConfig config = null;

        // A null or empty list returns null and leaves readyPlatforms unchanged.
        if (notReadys != null && !notReadys.isEmpty()) {

            List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigs = new ArrayList<>();
            JSONObject readyPlatformsJson = new JSONObject();
            // Every entry is checked again here; only entries whose adapter exists, is under its
            // cap and reports status 2 can be picked.
            for (ThirdPartyBlockInfo.PrioritConfig tempConfig : notReadys) {
                String thirdName = tempConfig.getThirdPartyName();
                if (TextUtils.isEmpty(thirdName)) {
                    continue;
                }
                BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(
                        blockId, thirdName);
                // Configs without an adapter are skipped and are not written into the readiness
                // JSON.
                if (platform != null) {
                    try {
                        int configNumber = tempConfig.getShowNumber();
                        // A show number of 0 means no cap. Otherwise a platform whose impressions
                        // under its priority key have reached the cap is skipped and left out of
                        // the JSON: cap 3 with 3 impressions is skipped, with 2 it goes on.
                        if (configNumber != 0) {
                            final String shortName = "interstitial" + thirdName + "priorit";
                            ShowLimit showLimit = ShowLimitManager.getShowLimit(shortName);
                            int impression = showLimit.getImpression();
                            if (impression >= configNumber) {
                                continue;
                            }
                        }

                        if (platform.getStatusCode("") == 2) {
                            prioritConfigs.add(tempConfig);
                            try {
                                readyPlatformsJson.put(tempConfig.getThirdPartyName(), "true");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                readyPlatformsJson.put(tempConfig.getThirdPartyName(), "false");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                }
            }
            // Written on every call with a non-empty list, even when nothing is ready, and it
            // replaces any JSON that choseLuckyPlatform stored for this block.
            readyPlatforms.put(blockId, readyPlatformsJson.toString());
            if (prioritConfigs.size() > 0) {
                try {
                    // Sorts ascending by index, so ready configs with index 3 and 1 yield the one
                    // with index 1; Collections.sort is stable, so equal indexes keep list order.
                    Collections.sort(prioritConfigs, new Comparator<ThirdPartyBlockInfo.PrioritConfig>() {
                        @Override
                        public int compare(ThirdPartyBlockInfo.PrioritConfig config1, ThirdPartyBlockInfo.PrioritConfig
                                config2) {
                            int index1 = config1.getIndex();
                            int index2 = config2.getIndex();
                            return (index1 > index2 ? 1 : (index1 == index2 ? 0 : -1));
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
                config = prioritConfigs.get(0);
            }
        }

        return config;
    }


    /**
     * 展示限制
     *
     * @param id
     * @描述：展示限制配置为"0"时不限制，否则当前展示次数小于配置值才可以展示
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String id) {
        // Returns true when the block may still show; an empty id, no ShowLimit, no app block map
        // or an unknown id all yield false.
        if (TextUtils.isEmpty(id)) {
            Logger.e(TAG, "blockId is null");
            return false;
        }
        ShowLimit showLimitInfo = ShowLimitManager.getShowLimit(id);
        Logger.d(TAG, "showLimit-->" + showLimitInfo);
        if (showLimitInfo == null || appBlockInfos == null || appBlockInfos.isEmpty()) {
            return false;
        }

        AppBlockInfo blockInfo = appBlockInfos.get(id);
        if (blockInfo != null) {
            try {
                Logger.i(TAG, "impression: " + showLimitInfo.getImpression() + " showLimit：" + blockInfo.getShowLimit());
                // The string "0" means no limit and is checked as text before any parsing.
                if ("0".equals(blockInfo.getShowLimit())) {
                    return true;
                }

                // Otherwise the limit is parsed: with limit "5", 4 impressions pass and 5 report
                // event 1704 and fail. A non-numeric limit throws NumberFormatException, which is
                // caught, and the method returns false.
                if (showLimitInfo.getImpression() < Integer.valueOf(blockInfo.getShowLimit())) {
                    return true;
                } else {
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                            .setBlockId(id)
                            .setEventType("1704");
                    AdReporter.getInstance().reportInterstitial(event);
                    return false;
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    /**
     * 通过Block判断是否有权限
     */
    public boolean judgeBlockIsAllow(String gameBlockId) {
        // Without the block id or the app block map there is nothing to check, so the block is
        // refused.
        if (TextUtils.isEmpty(gameBlockId) || appBlockInfos == null || appBlockInfos.isEmpty()) {
            return false;
        }

        final AppBlockInfo appBlockInfo = appBlockInfos.get(gameBlockId);
        // A known block passes or fails by a random draw against its rate; a failed draw reports
        // event 1705, while an unknown block returns false with no report.
        if (appBlockInfo != null && !TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
            if (isRateHit(appBlockInfo.getRate())) {
                return true;
            } else {
                AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                        .setBlockId(gameBlockId)
                        .setEventType("1705");
                AdReporter.getInstance().reportInterstitial(event);
            }
        }
        return false;
    }

    private static boolean isRateHit(double rate) {
        Logger.d(TAG, "random ==> " + rate);
        // A rate of exactly 1 always hits, and 0 or below never does.
        if (rate == 1) {
            return true;
        }

        if (rate <= 0) {
            return false;
        }

        // The rate becomes a truncated percentage: 0.375 gives 37, and nextInt(100) yields 0..99,
        // so 37 of 100 possible draws hit. Rates above 1 give 100 or more and always hit.
        final int maxRate = (int) (rate * 100);
        final int probability = new Random().nextInt(100);
        return probability < maxRate;
    }


    /**
     * 通过随机，加权的方式得到权重
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String blockId) {

        // Both the app block map and the third-party block map must be set; the app block map is
        // only checked for emptiness here.
        if (TextUtils.isEmpty(blockId) || appBlockInfos == null || appBlockInfos.isEmpty() ||
                thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
            return null;
        }

        // This local list shadows the field of the same name, which is why the field is reached
        // through this.thirdPartyAppInfos below; setThirdPartyAppInfos must have run first.
        List<ThirdPartyAppInfo> thirdPartyAppInfos = new ArrayList<>();
        JSONObject readyPlatformsJson = new JSONObject();
        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfos.get(blockId);
        if (thirdPartyBlockInfo != null) {
            if (thirdPartyBlockInfo.getConfigs() == null || thirdPartyBlockInfo.getConfigs().isEmpty()) {
                Logger.w(TAG, blockId + " getConfigs is null");
            } else {
                List<ThirdPartyBlockInfo.BlockConfig> configList = thirdPartyBlockInfo.getConfigs();
                for (ThirdPartyBlockInfo.BlockConfig config : configList) {
                    // Unlike the priority path, configs with an empty third-party name are not
                    // filtered out here.
                    BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(blockId, config.getThirdPartyName());
                    if (platform != null) {
                        try {
                            int configNumber = config.getShowNumber();
                            // Same cap rule as the priority path, but counted under the normal key
                            // without the "priorit" suffix.
                            if (configNumber != 0) {
                                final String shortName = "interstitial" + config.getThirdPartyName();
                                ShowLimit showLimit = ShowLimitManager.getShowLimit(shortName);
                                int impression = showLimit.getImpression();
                                if (impression >= configNumber) {
                                    continue;
                                }
                            }

                            // Only ready platforms with a known app info become candidates for the
                            // weighted draw.
                            if (platform.getStatusCode("") == 2) {
                                ThirdPartyAppInfo thirdPartyAppInfo = this.thirdPartyAppInfos.get(config.getThirdPartyName());
                                if (thirdPartyAppInfo != null) {
                                    thirdPartyAppInfos.add(thirdPartyAppInfo);
                                }
                                try {
                                    readyPlatformsJson.put(config.getThirdPartyName(), "true");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            } else {
                                try {
                                    readyPlatformsJson.put(config.getThirdPartyName(), "false");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The full config list is passed; chooseConfig itself narrows it to the candidates.
            ThirdPartyBlockInfo.BlockConfig luckyConfig = chooseConfig(thirdPartyAppInfos, thirdPartyBlockInfos.get(blockId)
                    .getConfigs());
            if (luckyConfig == null) {
                return null;
            }

            ThirdPartyAppInfo thirdPartyAppInfo = this.thirdPartyAppInfos.get(luckyConfig.getThirdPartyName());
            if (thirdPartyAppInfo != null && !TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                Logger.d(TAG, "choseThirdPartyPlatform：" + thirdPartyAppInfo.getThirdPartyName());
                // Here the readiness JSON is stored only when a platform is returned, unlike
                // chosePrioritBlockConfig, which stores it on every call.
                readyPlatforms.put(blockId, readyPlatformsJson.toString());
                return thirdPartyAppInfo;
            } else {
                return null;
            }
        } else {
            Logger.w(TAG, blockId + " not in blockinfo map ");
        }
        return null;
    }

    private ThirdPartyBlockInfo.BlockConfig chooseConfig(List<ThirdPartyAppInfo> thirdPartyAppInfoList, List<ThirdPartyBlockInfo
            .BlockConfig> configs) {
        // With no candidates or no configs there is nothing to draw from, so null is returned.
        if (thirdPartyAppInfoList == null || thirdPartyAppInfoList.isEmpty()) {
            return null;
        }
        if (configs == null || configs.isEmpty()) {
            return null;
        }
        // A single config is returned directly, without checking it against the candidate list.
        if (configs.size() == 1) {
            //如果权重表只有一项，不用进行计算
            return configs.get(0);
        }
        //只保留平台在可用列表中的配置
        final List<ThirdPartyBlockInfo.BlockConfig> newConfigs = new ArrayList<>();
        // Keeps configs whose name matches a candidate, ignoring case, in the order of configs.
        for (ThirdPartyBlockInfo.BlockConfig config : configs) {
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfoList) {
                if (thirdPartyAppInfo.getThirdPartyName().equalsIgnoreCase(config.getThirdPartyName())) {
                    newConfigs.add(config);
                }
            }
        }

        int maxRandom = 0;
        int[] cycleRate;
        try {
            //随机选择加权的方式
            cycleRate = new int[newConfigs.size()];
            double accumulationRate = 0;
            // Builds cumulative thresholds in hundredths: rates 0.2 and 0.5 give [20, 70]. A draw
            // from nextInt(70) below 20 picks the first, and 20..69 picks the second, so weights
            // are relative and need not sum to 1.
            for (int i = 0; i < newConfigs.size(); i++) {
                accumulationRate += newConfigs.get(i).getRate();
                cycleRate[i] = (int) (accumulationRate * 100);
                maxRandom = cycleRate[i];
            }

            // If nothing matched, or the rates sum to under 0.01, maxRandom is 0 and nextInt
            // throws IllegalArgumentException; the catch below logs it and null is returned.
            final int random = new Random().nextInt(maxRandom);
            for (int i = 0; i < cycleRate.length; i++) {
                if (random < cycleRate[i]) {
                    return newConfigs.get(i);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 获取可用广告平台
     */
    public boolean getCacheReady(String blockId) {
        // Returns true as soon as one ready platform under its cap is found, trying priority
        // configs before normal ones. An empty block id, no map or an unknown block returns false
        // without a report.
        if (!TextUtils.isEmpty(blockId)) {
            if (thirdPartyBlockInfos == null || thirdPartyBlockInfos.isEmpty()) {
                Logger.e(TAG, "blockInfoMap is null");
                return false;
            }

            final ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfos.get(blockId);

            if (thirdPartyBlockInfo != null) {

                List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigs = thirdPartyBlockInfo.getPrioritConfig();
                if (prioritConfigs != null && !prioritConfigs.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritConfig priorit : prioritConfigs) {
                        String thirdName = priorit.getThirdPartyName();
                        if (TextUtils.isEmpty(thirdName)) {
                            continue;
                        }
                        BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(blockId, thirdName);
                        if (platform != null && platform.getStatusCode("") == 2) {
                            // A show number of 0 means no cap, so a ready platform is enough.
                            if (priorit.getShowNumber() == 0) {
                                return true;
                            }
                            try {
                                final String shortName = "interstitial" + thirdName + "priorit";
                                ShowLimit showLimit = ShowLimitManager.getShowLimit(shortName);
                                // A missing ShowLimit leaves the platform unusable rather than
                                // uncapped.
                                if (showLimit != null) {
                                    int impression = showLimit.getImpression();
                                    if (impression < priorit.getShowNumber()) {
                                        return true;
                                    }
                                }
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                List<ThirdPartyBlockInfo.BlockConfig> blockConfigs = thirdPartyBlockInfo.getConfigs();
                if (blockConfigs != null && !blockConfigs.isEmpty()) {
                    // 已就绪但展示次数已达上限的平台数
                    int isReadyCount = 0;
                    for (ThirdPartyBlockInfo.BlockConfig config : blockConfigs) {
                        String thirdName = config.getThirdPartyName();
                        if (TextUtils.isEmpty(thirdName)) {
                            Logger.e(TAG, "blockId：" + blockId + "  config Third name is null");
                            continue;
                        }

                        BaseInterstitialAdapter platform = InterstitialPlatformFactory.getPlatform(blockId, thirdName);
                        // Missing or not-ready platforms are skipped without counting, so the
                        // count reaches the config total only when every configured platform is
                        // ready but capped.
                        if (platform == null) {
                            continue;
                        }
                        if (platform.getStatusCode("") != 2) {
                            continue;
                        }

                        // No cap on this ready platform, so the block can show.
                        if (config.getShowNumber() == 0) {
                            return true;
                        }

                        final String shortName = "interstitial" + thirdName;
                        ShowLimit showLimit = ShowLimitManager.getShowLimit(shortName);
                        if (showLimit != null) {
                            int impression = showLimit.getImpression();
                            if (impression < config.getShowNumber()) {
                                Logger.i(TAG, config.getThirdPartyName() + " is ready");
                                return true;
                            }
                        }
                        // Reached only for a ready platform whose cap is reached or whose
                        // ShowLimit is missing.
                        isReadyCount++;
                    }

                    // When every normal platform is ready but capped, event 1706 is reported and
                    // false returned; any other failure, including a block with no normal configs,
                    // falls through to event 1702.
                    if (isReadyCount == blockConfigs.size()) {

                        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                                .setBlockId(blockId)
                                .setEventType("1706");
                        AdReporter.getInstance().reportInterstitial(event);
                        return false;
                    }
                } else {
                    Logger.e(TAG, "blockId：" + blockId + " doen't have ad config");
                }

                AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                        .setBlockId(blockId)
                        .setEventType("1702");
                AdReporter.getInstance().reportInterstitial(event);

            } else {
                Logger.d(TAG, "blockInfomap doesn't have this gameBlockId");
            }
        }
        return false;
    }

    /**
     * Returns the readiness JSON from the latest choice for the block, or an empty string when
     * none has been recorded.
     */
    public String getReadyPlatforms(String blockId) {
        if (readyPlatforms.containsKey(blockId)) {
            return readyPlatforms.get(blockId);
        }
        return "";
    }

    public void clearAdxCache() {
        // Clears adData; setAdData cannot do this because it ignores null.
        if (adData != null) {
            adData = null;
        }
    }
}
