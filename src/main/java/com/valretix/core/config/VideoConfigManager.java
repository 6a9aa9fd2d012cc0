/*
 * Stores the rewarded-video configuration handed in through the ConfigProcessor setters and
 * answers whether a block may load or show an ad and which third-party platform should serve it.
 * The setters fill maps keyed by our block id, by third-party block id and by third-party name,
 * and they sync show-limit counters for every platform listed per block. The query methods need
 * those maps first: while a map is null or empty they return false, null or an empty list. They
 * combine the maps with cache state from VideoPlatformManager and counters from ShowLimitManager,
 * pick platforms by priority index or weighted random draw, report some outcomes through
 * AdReporter, and record the readiness of each considered platform in readyPlatforms.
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
import com.valretix.core.limit.ShowLimitManager;
import com.valretix.factory.VideoPlatformManager;
import com.valretix.platform.video.BaseVideoPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激励视频的配置管理。
 */
public class VideoConfigManager extends ConfigProcessor {

    private static final String TAG = "ValretixAds_VideoConfigManager";
    /**
     * Replaced by any non-null value passed to setAdData; a null argument keeps the previous one.
     */
    private AdData adData;
    private GlobalConfig globalConfig;
    /**
     * Keyed by AppBlockInfo.getOurBlockId(); built once by the first non-empty setAppBlockInfos
     * call and read by impressionLimit, judgeBlockIsAllow and choseLuckyPlatform.
     */
    private Map<String, AppBlockInfo> appBlockInfoMap;
    /**
     * Keyed by third-party name; choseLuckyPlatform uses it to turn a chosen BlockConfig back into
     * its ThirdPartyAppInfo.
     */
    private Map<String, ThirdPartyAppInfo> thirdPartyInfoMap;
    private Map<String, ThirdPartyBlockInfo> thirdPartyBlockInfoMap;
    private ServerInfo serverInfo;
    /**
     * JSON object text mapping each considered platform name to "true" or "false" for cache
     * readiness, overwritten by the two chooser methods.
     */
    private String readyPlatforms = "";

    @Override
    public void setAdData(AdData adData) {
        if (null != adData) {
            this.adData = adData;
        }
    }

    @Override
    public AdData getAdData() {
        return adData;
    }

    @Override
    public void setGlobalConfig(GlobalConfig globalConfig) {
        if (null != globalConfig) {
            // The app key from SdkContext overwrites whatever the server sent, so the persisted
            // copy always carries the running app's key.
            globalConfig.setAppkey(SdkContext.sAppKey);
            int type = globalConfig.getSupportNetworkType();
            // Only 0 and 1 are accepted; any other value, such as -1 or 5, is reset to 1.
            if (type < 0 || type > 1) {
                globalConfig.setSupportNetworkType(1);
            }

            // Lifecycle is floored at thirty minutes: a server value of 600000 (ten minutes)
            // becomes 1800000, while 3600000 is kept.
            if (globalConfig.getLifeCycle() < 1800000L) { // 30 * 60 * 1000
                globalConfig.setLifeCycle(1800000L); // 30 * 60 * 1000;
            }
            // The timestamp is set before encoding so the stored JSON records when this config
            // arrived.
            globalConfig.setTimeStamp(System.currentTimeMillis());
            // 保存globalConfig信息
            String globalConfigString = globalConfig.encode(null).toString();
            // Every non-null config is persisted, even when the in-memory field below is already
            // set.
            LocalStorage.putString("video_global_config", globalConfigString);
            Logger.d(TAG, "new globalConfig-->" + globalConfig.toString());
            // Only the first config is kept in memory; later calls refresh local storage but leave
            // getGlobalConfig returning the first one.
            if (null == this.globalConfig) {
                this.globalConfig = globalConfig;
            }
        }
    }

    @Override
    public GlobalConfig getGlobalConfig() {
        return globalConfig;
    }

    @Override
    public void setAppBlockInfos(List<AppBlockInfo> appBlockInfos) {
        // The list must not be null, since isEmpty is called on it. The map is built only once, so
        // later lists are ignored; entries with an empty block id are dropped, and for a duplicate
        // id the last entry wins.
        if (!appBlockInfos.isEmpty() && null == appBlockInfoMap) {
            appBlockInfoMap = new HashMap<>();
            for (AppBlockInfo appBlockInfo : appBlockInfos) {
                if (!TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                    appBlockInfoMap.put(appBlockInfo.getOurBlockId(), appBlockInfo);
                }
            }
            Logger.d(TAG, "AppBlockInfoMap-->" + appBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, AppBlockInfo> getAppBlockInfo() {
        return appBlockInfoMap;
    }

    @Override
    public void setThirdPartyAppInfos(List<ThirdPartyAppInfo> thirdPartyAppInfos) {
        // Same build-once rule as setAppBlockInfos: the list must be non-null, empty names are
        // skipped and a repeated name keeps its last entry.
        if (!thirdPartyAppInfos.isEmpty() && null == thirdPartyInfoMap) {
            thirdPartyInfoMap = new ConcurrentHashMap<>();
            for (ThirdPartyAppInfo thirdPartyAppInfo : thirdPartyAppInfos) {
                if (!TextUtils.isEmpty(thirdPartyAppInfo.getThirdPartyName())) {
                    thirdPartyInfoMap.put(thirdPartyAppInfo.getThirdPartyName(), thirdPartyAppInfo);
                }
            }
            Logger.d(TAG, "ThirdInfoMap-->" + thirdPartyInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyAppInfo> getThirdPartyAppInfo() {
        return thirdPartyInfoMap;
    }

    @Override
    public void setThirdPartyBlockInfos(List<ThirdPartyBlockInfo> thirdPartyBlockInfos) {
        // Returning before the map is created lets a later non-empty list still build it.
        if (thirdPartyBlockInfos.isEmpty()) {
            Logger.i(TAG, "Return: thirdPartyBlockInfos is empty");
            return;
        }
        if (null == this.thirdPartyBlockInfoMap) {
            this.thirdPartyBlockInfoMap = new ConcurrentHashMap<>();
            for (ThirdPartyBlockInfo thirdPartyBlockInfo : thirdPartyBlockInfos) {
                if (!TextUtils.isEmpty(thirdPartyBlockInfo.getBlockId())) {
                    thirdPartyBlockInfoMap.put(thirdPartyBlockInfo.getBlockId(), thirdPartyBlockInfo);
                }
                // Runs for every entry, including one whose empty block id kept it out of the map.
                ShowLimitManager.syncShowLimit(thirdPartyBlockInfo.getBlockId());

                // 优选平台策略
                List<ThirdPartyBlockInfo.PrioritConfig> prioritConfig = thirdPartyBlockInfo.getPrioritConfig();
                if (null != prioritConfig && !prioritConfig.isEmpty()) {
                    for (ThirdPartyBlockInfo.PrioritConfig config : prioritConfig) {
                        if (null != config) {
                            // These show-limit keys must match the ones read in
                            // chosePrioritBlockConfig, choseLuckyPlatform and getCacheReady.
                            // Priority configs use "video" + name + "priorit", and regular configs
                            // use "video" + name. For example, a platform named X uses
                            // "videoXpriorit" and "videoX".
                            ShowLimitManager.syncShowLimit("video" + config.getThirdPartyName() + "priorit");
                        }
                    }
                }

                // 非优选平台
                List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
                // Regular configs sync counters under "video" plus the name, separate from the
                // priority counters above, so the same platform can have two independent show
                // counts.
                if (null != configs && !configs.isEmpty()) {
                    for (ThirdPartyBlockInfo.BlockConfig blockConfig : configs) {
                        if (null != blockConfig) {
                            ShowLimitManager.syncShowLimit("video" + blockConfig.getThirdPartyName());
                        }
                    }
                }
            }

            Logger.d(TAG, "third blockInfoMap-->" + thirdPartyBlockInfoMap.toString());
        }
    }

    @Override
    public Map<String, ThirdPartyBlockInfo> getThirdPartyBlockInfos() {
        return thirdPartyBlockInfoMap;
    }

    @Override
    public void setServerInfo(ServerInfo serverInfo) {
        if (null != serverInfo && null == this.serverInfo) {
            this.serverInfo = serverInfo;
        }
    }

    @Override
    public ServerInfo getServerInfo() {
        return serverInfo;
    }

    /**
     * Creates a VideoPlatformManager platform for each configured third-party name that has none
     * yet, so later getPlatform and getCacheReady lookups find one; it needs setThirdPartyAppInfos
     * to have run and returns nothing.
     */
    public void getThirdPartyList() {
        if (null == thirdPartyInfoMap || thirdPartyInfoMap.isEmpty()) {
            Logger.e(TAG, "Third Party info map is empty");
            return;
        }
       
        for (String platform : thirdPartyInfoMap.keySet()) {

            if (VideoPlatformManager.getInstance().getPlatform(platform) == null) {
                VideoPlatformManager.getInstance().createAdPlatform(platform);
            }
        
        }
    }

    /**
     * 拿到优选平台中未缓存成功的广告
     */
    public List<ThirdPartyBlockInfo.PrioritConfig> getNotReadyPriorit() {
        // Collects priority configs from every block whose platform exists and reports a status
        // code other than 2. Platforms not yet created are left out rather than counted, and a
        // name listed under two blocks is added twice.
        List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigList = new ArrayList<>();

        if (null == thirdPartyBlockInfoMap || thirdPartyBlockInfoMap.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
            return prioritConfigList;
        }

        for (String blockId : thirdPartyBlockInfoMap.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(blockId);
            List<ThirdPartyBlockInfo.PrioritConfig> prioritConfig = thirdPartyBlockInfo.getPrioritConfig();
            if (null == prioritConfig || prioritConfig.isEmpty()) {
                continue;
            }

            for (ThirdPartyBlockInfo.PrioritConfig config : prioritConfig) {
                if (TextUtils.isEmpty(config.getThirdPartyName())) {
                    continue;
                }

                String thirdPartyName = config.getThirdPartyName();
                if (VideoPlatformManager.getInstance().getPlatform(thirdPartyName) != null) {
                    // getPlatform is looked up a second time here; the null check above guards
                    // only the first lookup.
                    if (VideoPlatformManager.getInstance().getPlatform(thirdPartyName).getStatusCode() != 2) {
                        prioritConfigList.add(config);
                    }
                }
            }
        }

        return prioritConfigList;
    }

    /**
     * 拿到非优选平台中未缓存成功的广告
     */
    public List<ThirdPartyBlockInfo.BlockConfig> getNotReadyNormal() {
        // Same scan as getNotReadyPriorit but over each block's regular configs.
        List<ThirdPartyBlockInfo.BlockConfig> blockConfigList = new ArrayList<>();

        if (null == thirdPartyBlockInfoMap || thirdPartyBlockInfoMap.isEmpty()) {
            Logger.e(TAG, "Third map is isEmpty");
            return blockConfigList;
        }

        for (String blockId : thirdPartyBlockInfoMap.keySet()) {
            ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(blockId);
            List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();
            if (configs == null || configs.isEmpty()) {
                Logger.i(TAG, "The 'configs' is null or empty.");
                continue;
            }

            for (ThirdPartyBlockInfo.BlockConfig adPlatInfo : configs) {
                if (TextUtils.isEmpty(adPlatInfo.getThirdPartyName())) {
                    continue;
                }

                String thirdPartyName = adPlatInfo.getThirdPartyName();
                BaseVideoPlatform adPlatform = VideoPlatformManager.getInstance().getPlatform(thirdPartyName);
                if (adPlatform != null) {
                    if (adPlatform.getStatusCode() != 2) {
                        blockConfigList.add(adPlatInfo);
                    }
                }
            }
        }
       
        return blockConfigList;
    }

    /**
     * 按权重选择一个广告
     */
    private ThirdPartyBlockInfo.BlockConfig chooseWeightedConfig(List<ThirdPartyAppInfo> readyThirds, List<ThirdPartyBlockInfo.BlockConfig> configs) {
        // Returns null when nothing is ready, when nothing matches, or when the draw below fails.
        ThirdPartyBlockInfo.BlockConfig lotteryConfig = null;

        if (null == readyThirds || readyThirds.isEmpty() || configs == null || configs.isEmpty()) {
            return lotteryConfig;
        }

        // A single config is returned directly, without the match against readyThirds below.
        if (configs.size() == 1) {
            return configs.get(0);
        }

        List<ThirdPartyBlockInfo.BlockConfig> matchInfos = new ArrayList<>();

        // Keeps configs whose name equals a ready platform's name ignoring case, in configs order;
        // a name listed twice in readyThirds adds its config twice.
        for (ThirdPartyBlockInfo.BlockConfig info : configs) {
            for (ThirdPartyAppInfo thirdInfo : readyThirds) {
                if (thirdInfo.getThirdPartyName().equalsIgnoreCase(info.getThirdPartyName())) {
                    matchInfos.add(info);
                }
            }
        }

        try {
            int allRatio = 0;
            double rate = 0;
            int[] ratios = new int[matchInfos.size()];

            // Builds cumulative thresholds from the rates: rates 0.25, 0.5 and 0.25 give ratios
            // 25, 75 and 100, with allRatio ending at 100.
            for (int i = 0, amount = matchInfos.size(); i < amount; i++) {
                rate += matchInfos.get(i).getRate();
                ratios[i] = (int) (rate * 100);
                allRatio = ratios[i];
            }

            Random random = new Random();
            // The draw falls in 0 to allRatio minus one. If allRatio is 0, for example with no
            // matches or rates summing below 0.01, nextInt throws IllegalArgumentException, which
            // the catch below turns into a null result.
            int randomInt = random.nextInt(allRatio);
            for (int i = 0; i < ratios.length; i++) {
                // With the thresholds above, a draw of 60 first falls under 75 and picks the
                // second config; each config's chance equals its share of the total.
                if (randomInt < ratios[i]) {
                    return matchInfos.get(i);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return lotteryConfig;
    }

    /**
     * 激励视频impression策略
     */
    @SuppressLint("LongLogTag")
    public boolean impressionLimit(String blockId) {
        // Returns true when the block may show another impression; every early exit here, and a
        // block absent from appBlockInfoMap, returns false without reporting.
        if (TextUtils.isEmpty(blockId)) {
            Logger.e(TAG, "blockId is null");
            return false;
        }
        ShowLimit showLimit = ShowLimitManager.getShowLimit(blockId);
        Logger.d(TAG, "showLimit-->" + showLimit);

        if (null == showLimit || null == appBlockInfoMap || appBlockInfoMap.isEmpty()) {
            return false;
        }

        AppBlockInfo appBlockInfo = appBlockInfoMap.get(blockId);
        if (null != appBlockInfo) {
            try {
                Logger.i(TAG, "impression: " + showLimit.getImpression() + " showLimit：" + appBlockInfo.getShowLimit());
                // A server limit of "0" means unlimited, so the counter is not checked.
                if ("0".equals(appBlockInfo.getShowLimit())) {
                    return true;
                }
                // With a limit of "3", an impression count of 2 passes; a count of 3 falls through
                // to report event "1704" and return false. A non-numeric limit throws
                // NumberFormatException, which is caught, so false is returned without a report.
                if (showLimit.getImpression() < Integer.valueOf(appBlockInfo.getShowLimit())) {
                    return true;
                }
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setBlockId(blockId).setEventType("1704");
                AdReporter.getInstance().reportVideo(reportEvent);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * 判断广告位是否允许拉取广告
     */
    public boolean judgeBlockIsAllow(String blockId) {
        // 根据blockId确定该位置填充比例
        if (!TextUtils.isEmpty(blockId) && null != appBlockInfoMap && !appBlockInfoMap.isEmpty()) {
            // A block must exist in appBlockInfoMap with a non-empty own id; unknown blocks return
            // false without any report.
            AppBlockInfo appBlockInfo = appBlockInfoMap.get(blockId);
            if (null != appBlockInfo && !TextUtils.isEmpty(appBlockInfo.getOurBlockId())) {
                if (isRateHit(appBlockInfo.getRate())) {
                    return true;
                } else {
                    // A missed draw reports event "1705" for the block.
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setBlockId(blockId).setEventType("1705");
                    AdReporter.getInstance().reportVideo(reportEvent);
                }
            }
        }
        return false;
    }

    private static boolean isRateHit(double rate) {
        // A rate of exactly 1 skips the draw and always passes.
        if (rate == 1) {
            return true;
        } else if (rate <= 0 && rate > 1) {
            return false;
        }

        // The rate becomes a percentage: 0.25 gives hit 25, and nextInt(100) returns 0 to 99, so
        // 25 of 100 draws pass. A rate of 0 or below never passes and one above 1, such as 1.5,
        // always does.
        int hit = (int) (100 * rate);
        Random random = new Random();

        return random.nextInt(100) < hit;
    }

    /**
     * 选出立即播放广告
     */
    public ThirdPartyBlockInfo.PrioritConfig chosePrioritBlockConfig(List<ThirdPartyBlockInfo.PrioritConfig> prioritConfigList) {
        // Picks the cached priority config with the smallest index, or null when none is cached
        // and under its show limit.
        ThirdPartyBlockInfo.PrioritConfig lotteryConfig = null;
        if (prioritConfigList == null || prioritConfigList.isEmpty()) {
            return lotteryConfig;
        }

        List<ThirdPartyBlockInfo.PrioritConfig> readyConfig = new ArrayList<>();
        JSONObject readyPlatformsJson = new JSONObject();

        for (ThirdPartyBlockInfo.PrioritConfig priorit : prioritConfigList) {
            String thirdPartyName = priorit.getThirdPartyName();

            if (TextUtils.isEmpty(thirdPartyName)) {
                continue;
            }

            // 达到展示次数的跳过
            if (priorit.getShowNumber() != 0) {
                // Uses the same "video" plus name plus "priorit" key that setThirdPartyBlockInfos
                // synced.
                ShowLimit priValue = ShowLimitManager.getShowLimit("video" + thirdPartyName + "priorit");
                if (priValue.getImpression() >= priorit.getShowNumber()) {
                    continue;
                }
            }

            boolean cacheReady = VideoPlatformManager.getInstance().getCacheReady(thirdPartyName);
            if (cacheReady) {
                try {
                    readyPlatformsJson.put(thirdPartyName, "true");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
                readyConfig.add(priorit);
            } else {
                try {
                    readyPlatformsJson.put(thirdPartyName, "false");
                } catch (JSONException e) {
                    e.printStackTrace();

                }
            }
        }
        // Overwritten on every call with a non-empty list, even when nothing is ready; configs
        // skipped for the show limit or an empty name are not recorded.
        readyPlatforms = readyPlatformsJson.toString();

        // 优先级排序 小的优先
        if (readyConfig.size() > 0) {
            try {
                // Ascending by index: indexes 3, 1 and 2 sort to 1, 2, 3, so the config with index
                // 1 is returned. Collections.sort is stable, so equal indexes keep their input
                // order.
                Collections.sort(readyConfig, new Comparator<ThirdPartyBlockInfo.PrioritConfig>() {

                    @Override
                    public int compare(ThirdPartyBlockInfo.PrioritConfig info1, ThirdPartyBlockInfo.PrioritConfig info2) {
                        return info1.getIndex() > info2.getIndex() ? 1 : info1.getIndex() == info2.getIndex() ? 0 : -1;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            return readyConfig.get(0);
        }

        return lotteryConfig;
    }

    /**
     * 找到幸运的平台
     */
    @SuppressLint("LongLogTag")
    public ThirdPartyAppInfo choseLuckyPlatform(String blockId) {
        // All three maps must be filled; otherwise, or for an empty or unknown block id, null is
        // returned.
        ThirdPartyAppInfo chosenAppInfo = null;

        if (TextUtils.isEmpty(blockId)) {
            return chosenAppInfo;
        }

        if (null == appBlockInfoMap || appBlockInfoMap.isEmpty()) {
            return chosenAppInfo;
        }

        if (null == thirdPartyBlockInfoMap || thirdPartyBlockInfoMap.isEmpty()) {
            return chosenAppInfo;
        }

        if (null == thirdPartyInfoMap || thirdPartyInfoMap.isEmpty()) {
            return chosenAppInfo;
        }

        List<ThirdPartyAppInfo> readyThird = new ArrayList<>();
        JSONObject readyPlatformsJson = new JSONObject();

        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(blockId);
        if (null != thirdPartyBlockInfo) {
            if (null != thirdPartyBlockInfo.getConfigs() && !thirdPartyBlockInfo.getConfigs().isEmpty()) {

                for (ThirdPartyBlockInfo.BlockConfig blockConfig : thirdPartyBlockInfo.getConfigs()) {
                    // 三方平台达到显示次数 被淘汰
                    if (blockConfig.getShowNumber() != 0) {
                        // Regular configs use the "video" plus name counter, not the priority one.
                        ShowLimit showValue = ShowLimitManager.getShowLimit("video" + blockConfig.getThirdPartyName());
                        if (showValue.getImpression() >= blockConfig.getShowNumber()) {
                            continue;
                        }
                    }

                    boolean cacheReady = VideoPlatformManager.getInstance().getCacheReady(blockConfig.getThirdPartyName());

                    if (cacheReady) {
                        // A cached platform with no ThirdPartyAppInfo stays out of the draw but is
                        // still marked "true" in the JSON below.
                        ThirdPartyAppInfo thirdAppInfo = thirdPartyInfoMap.get(blockConfig.getThirdPartyName());
                        if (null != thirdAppInfo) {
                            readyThird.add(thirdAppInfo);
                        }
                        try {
                            readyPlatformsJson.put(blockConfig.getThirdPartyName(), "true");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            readyPlatformsJson.put(blockConfig.getThirdPartyName(), "false");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                Logger.w(TAG, blockId + " getConfigs is null");
            }
            // The full config list is passed and chooseWeightedConfig keeps only the ready
            // entries; a null config list makes it return null.
            ThirdPartyBlockInfo.BlockConfig randomThird = chooseWeightedConfig(readyThird, thirdPartyBlockInfoMap.get(blockId).getConfigs());

            if (null == randomThird) {
                return chosenAppInfo;
            }

            chosenAppInfo = thirdPartyInfoMap.get(randomThird.getThirdPartyName());
            // A chosen platform with no app info, or one with an empty name, yields null.
            if (null == chosenAppInfo || TextUtils.isEmpty(chosenAppInfo.getThirdPartyName())) {
                chosenAppInfo = null;
            } else {
                Logger.d(TAG, "choseThirdPartyPlatform：" + chosenAppInfo.getThirdPartyName());
                // Unlike chosePrioritBlockConfig, readyPlatforms changes only when a platform is
                // actually chosen.
                readyPlatforms = readyPlatformsJson.toString();
            }

        } else {
            Logger.w(TAG, blockId + " not in blockinfo map ");
        }

        return chosenAppInfo;
    }

    /**
     * 这里需要判断优选平台
     */
    public boolean getCacheReady(String blockId) {
        // Returns true as soon as one priority or regular platform of the block is cached and
        // under its show limit; priority configs are checked first.
        if(TextUtils.isEmpty(blockId)){
            Logger.e(TAG, "blockid is null");
            return false;
        }

        if (null == thirdPartyBlockInfoMap || thirdPartyBlockInfoMap.isEmpty()) {
            Logger.e(TAG, "blockInfoMap is null");
            return false;
        }

        ThirdPartyBlockInfo thirdPartyBlockInfo = thirdPartyBlockInfoMap.get(blockId);
        if (null != thirdPartyBlockInfo) {
            // 优先看优选平台 预缓存广告
            List<ThirdPartyBlockInfo.PrioritConfig> prioritConfig = thirdPartyBlockInfo.getPrioritConfig();
            if (null != prioritConfig && !prioritConfig.isEmpty()) {
                for (ThirdPartyBlockInfo.PrioritConfig result : prioritConfig) {
                    String thirdPartyName = result.getThirdPartyName();
                    if (TextUtils.isEmpty(thirdPartyName)) {
                        continue;
                    }

                    if (VideoPlatformManager.getInstance().getCacheReady(thirdPartyName)) {
                        // 展示次数是0 不限控制
                        if (result.getShowNumber() == 0) {
                            return true;
                        } else {
                            ShowLimit priShowvalue = ShowLimitManager.getShowLimit("video" + thirdPartyName + "priorit");
                            // A missing counter counts as not allowed here, so the loop moves on
                            // to the next config.
                            if (priShowvalue != null && priShowvalue.getImpression() < result.getShowNumber()) {
                                return true;
                            }
                        }
                    }
                }
            }

            // 查看非优选平台，预缓存广告
            List<ThirdPartyBlockInfo.BlockConfig> configs = thirdPartyBlockInfo.getConfigs();

            if (null != configs && !configs.isEmpty()) {
                // Counts regular configs that are cached but already at their show limit; cached
                // configs with no limit return before reaching the increment.
                int readyAmount = 0;
                for (ThirdPartyBlockInfo.BlockConfig result : configs) {
                    String thirdPartyName = result.getThirdPartyName();
                    if (TextUtils.isEmpty(thirdPartyName)) {
                        Logger.e(TAG, "blockId：" + blockId + "  config Third name is null");
                        continue;
                    }

                    if (VideoPlatformManager.getInstance().getCacheReady(thirdPartyName)) {
                        // 展示次数是0 不限控制
                        if (result.getShowNumber() == 0) {
                            return true;
                        } else {
                            ShowLimit showValue = ShowLimitManager.getShowLimit("video" + thirdPartyName);
                            if (showValue != null && showValue.getImpression() < result.getShowNumber()) {
                                Logger.i(TAG, result.getThirdPartyName() + " is ready");
                                return true;
                            }
                        }
                        readyAmount++;
                    }
                }

                // Event "1706" is sent only when every config was cached and over its limit: three
                // configs, all cached and all at their limit, give readyAmount 3. Any config not
                // cached, or skipped for an empty name, leaves the count short and sends "1702"
                // instead. Priority results play no part in this report.
                if (readyAmount == configs.size()) {
                    // 所有平台都已缓存，但都超过了展示次数，上报一次。
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setBlockId(blockId).setEventType("1706");
                    AdReporter.getInstance().reportVideo(reportEvent);
                } else {
                    // 有平台未缓存成功，上报一次。
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setBlockId(blockId).setEventType("1702");
                    AdReporter.getInstance().reportVideo(reportEvent);
                }

            } else {
                Logger.e(TAG, "blockId：" + blockId + " doen't have ad config");
            }
        } else {
            Logger.d(TAG, "blockInfomap doesn't have this gameBlockId");
        }
        return false;
    }
    
    /**
     * Holds the JSON from the most recent update by chosePrioritBlockConfig or
     * choseLuckyPlatform. It is empty until one of them runs.
     */
    public String getReadyPlatforms(){
        return readyPlatforms;
    }

}
