/*
 * Picks one third-party splash ad network from server configuration and drives its preload and
 * display, reporting each outcome through a wrapped listener. parseData checks the server map and
 * saves the global config, third-party app list and block list as JSON strings in LocalStorage.
 * chosePlatformAndShow reads those strings back, so parseData must have stored them first. It
 * applies the wifi rule, makes a rate-weighted pick of one block config, matches it to an app
 * entry by name and passes that entry to loadPlatform. loadPlatform preloads under a 3-second
 * main-thread timer, and the fields timedOut and timeoutReported decide whether readiness, failure
 * or timeout wins.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo.BlockConfig;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.SplashConfigManager;
import com.valretix.factory.SplashPlatformFactory;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplash;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves one activity, container and placement; its fields carry state from
 * chosePlatformAndShow into loadPlatform, the timer and the platform callbacks.
 */
public class SplashMediationStrategy implements MediationStrategy {

    private static final String TAG = "ValretixAds_SplashMediationStrategy";
    /**
     * Object of platform configuration information
     */
    private SplashConfigManager configProcessor;
    private Activity activity;
    /**
     * View group handed to the platform's show call in showPlatform.
     */
    private ViewGroup container;
    private String appKey;
    private String placementId;
    /**
     * Set only by parseData; chosePlatformAndShow reads this field for the template show time and
     * URL of platforms whose name ends in _YS.
     */
    private GlobalConfig globalConfig;
    /**
     * Holds the wrapper built in the constructor, not the caller's listener; every failure path in
     * this class reports through it.
     */
    private SplashAdListener listener;

    // Third platform ads block id
    private String thirdBlockId;
    // Third platform name
    private String platformName;
    /**
     * Shared by the timer and the platform callbacks: whichever of ready, failure or timeout sets
     * it first decides the outcome. No code in this class clears it again.
     */
    private boolean timedOut = false;
    /** Set when the 3 s timer has reported its failure; a later platform failure is then dropped. */
    private boolean timeoutReported = false;

    /**
     * Stores the inputs and builds the wrapper listener; a null adsListener turns every forwarded
     * event into a no-op.
     */
    public SplashMediationStrategy(Activity activity, ViewGroup container,
                                   String appKey, String placementId,
                                   final SplashAdListener adsListener) {
        this.activity = activity;
        this.container = container;
        this.appKey = appKey;
        this.placementId = placementId;
        // Wraps the caller's listener so each forwarded event carries this strategy's placementId
        // instead of the placement the platform passed.
        listener = new SplashAdListener() {

            // The body is empty, so the listener.onAdsReady call in loadPlatform does not reach
            // the caller.
            @Override
            public void onAdsReady(String placement) {
                //Unused
            }

            @Override
            public void onAdsPresent(String placement) {
                if (null != adsListener) {
                    adsListener.onAdsPresent(SplashMediationStrategy.this.placementId);
                }
            }

            @Override
            public void onAdSkip(long remainTime) {
                if (null != adsListener) {
                    adsListener.onAdSkip(remainTime);
                }
            }

            @Override
            public void onAdsClick(String placement) {
                if (null != adsListener) {
                    adsListener.onAdsClick(SplashMediationStrategy.this.placementId);
                }
            }

            // Forwards COMPLETED whatever state the platform reported.
            @Override
            public void onAdsDismissed(String placement, ValretixAds.FinishState state) {
                Logger.d(TAG, "onAdDismissed");
                if (null != adsListener) {
                    adsListener.onAdsDismissed(SplashMediationStrategy.this.placementId, ValretixAds.FinishState.COMPLETED);
                }
            }

            @Override
            public void onAdsFailure(String placement, ValretixAdsError error, String message) {
                if (null != adsListener) {
                    adsListener.onAdsFailure(SplashMediationStrategy.this.placementId, error, message);
                }
            }
        };
        // The 4 passed to createConfigManager is the same argument getConfigProcessor passes when
        // it looks the processor up.
        SplashPlatformFactory.judgeThirdPartySplashPlatform();
        ConfigManager.getInstance().createConfigManager(4, null);
    }


    @Override
    public void parseData(Map<String, Object> splashConfigData) {
        // Each failure below reports INTERNAL_ERROR with a message naming the missing part and
        // stops; every section is written to LocalStorage before the next one is checked, so
        // sections ahead of a failing one stay stored.
        if (null != splashConfigData && !splashConfigData.isEmpty()) {
            // A value of another type under globalConfig or serverInfo throws ClassCastException
            // at these casts; the list casts are unchecked and fail only when their elements are
            // used.
            GlobalConfig globalConfig = (GlobalConfig) splashConfigData.get("globalConfig");
            List<AppBlockInfo> appBlockIdList = (List<AppBlockInfo>) splashConfigData.get("appBlockIdList");
            List<ThirdPartyAppInfo> thirdPartyAppInfo = (List<ThirdPartyAppInfo>) splashConfigData.get("thirdPartyAppInfo");
            List<ThirdPartyBlockInfo> thirdPartyBlockInfos = (List<ThirdPartyBlockInfo>) splashConfigData.get("thirdBlockList");
            ServerInfo serverInfo = (ServerInfo) splashConfigData.get("serverInfo");

            if (null != globalConfig) {
                this.globalConfig = globalConfig;
                // The app key and current time are set before encoding, so both end up in the
                // stored JSON.
                this.globalConfig.setAppkey(appKey);
                this.globalConfig.setTimeStamp(System.currentTimeMillis());
                LocalStorage.putString(
                        "splash_global_config", this.globalConfig.encode(null).toString());
                Logger.d(TAG, "new globalConfig-->" + this.globalConfig.toString());

                // Only the first app block is checked for a non-empty id; the id itself is not
                // kept.
                if (null != appBlockIdList && !appBlockIdList.isEmpty()) {
                    String blockId = appBlockIdList.get(0).getOurBlockId();
                    if (TextUtils.isEmpty(blockId)) {
                        if (null != listener) {
                            listener.onAdsFailure(
                                    placementId,
                                    ValretixAdsError.INTERNAL_ERROR,
                                    "adx config appblockinfo blockId is empty");
                        }
                        return;
                    }
                } else {
                    if (null != listener) {
                        listener.onAdsFailure(
                                placementId,
                                ValretixAdsError.INTERNAL_ERROR,
                                "adx config appblockinfo is empty");
                    }
                    return;
                }

                if (null != thirdPartyAppInfo && !thirdPartyAppInfo.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ThirdPartyAppInfo item : thirdPartyAppInfo) {
                        // Entries with an empty name are dropped; if all are dropped the stored
                        // value is "[]", which passes the empty-text check in chosePlatformAndShow
                        // but is then rejected by parseThirdPartyList.
                        if (!TextUtils.isEmpty(item.getThirdPartyName())) {
                            jsonArray.put(item.encode(null));
                        }
                    }
                    LocalStorage.putString("splash_3rdParthInfo", jsonArray.toString());
                } else {
                    if (null != listener) {
                        listener.onAdsFailure(
                                placementId,
                                ValretixAdsError.INTERNAL_ERROR,
                                "3rdPartyInfo is null");
                    }
                    Logger.w(TAG, "third party info is null");
                    return;
                }

                if (null != thirdPartyBlockInfos && !thirdPartyBlockInfos.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ThirdPartyBlockInfo info : thirdPartyBlockInfos) {
                        // Filters on getBlockId here, while parseBlockList filters on
                        // getBlockIdName when the list is read back.
                        if (!TextUtils.isEmpty(info.getBlockId())) {
                            jsonArray.put(info.encode(null));
                        }
                    }
                    LocalStorage.putString("splash_3rdBlockList", jsonArray.toString());
                } else {
                    if (null != listener) {
                        listener.onAdsFailure(
                                placementId,
                                ValretixAdsError.INTERNAL_ERROR,
                                "thirdPartyBlockInfos is null");
                    }
                    Logger.w(TAG, "third blockList is null");
                    return;
                }

                // A missing serverInfo reports failure but leaves the three strings already stored
                // in place.
                if (null != serverInfo) {
                    LocalStorage.putString("serverInfo", serverInfo.toString());
                    // getConfigProcessor returns null when ConfigManager has no processor for 4;
                    // then only the stored copy is updated.
                    if (null != getConfigProcessor()) {
                        getConfigProcessor().setServerInfo(serverInfo);
                    }
                    // Record the last update time
                    LocalStorage.putLong("lastUpdateTimestamp",
                            System.currentTimeMillis());
                    // The report is sent only after every section has been stored.
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                            .setEventType("02");
                    AdReporter.getInstance().reportSplash(event);
                } else {
                    if (null != listener) {
                        listener.onAdsFailure(
                                placementId,
                                ValretixAdsError.INTERNAL_ERROR,
                                "serverInfo is null");
                    }
                    Logger.w(TAG, "serverInfo is null");
                }
            } else {
                Logger.w(TAG, "global config is null");
                if (null != listener) {
                    listener.onAdsFailure(
                            placementId,
                            ValretixAdsError.INTERNAL_ERROR,
                            "global config is null");
                }
            }
        } else {
            if (null != listener) {
                listener.onAdsFailure(
                        placementId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "Splash config is null or empty.");
            }
        }
    }

    @Override
    public void load() {
    }

    @Override
    public void downloadResource(AdData.AdInfo adInfo) {
        // Unused
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
        // Unused
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void chosePlatformAndShow(AdData.AdInfo adInfo) {
        // Reads back what parseData stored; an empty or missing value for either list ends in a
        // failure report.
        String thirdPartyInfo = LocalStorage.getString("splash_3rdParthInfo");
        String thirdBlockList = LocalStorage.getString("splash_3rdBlockList");
        String globalCfg = LocalStorage.getString("splash_global_config");

        if (TextUtils.isEmpty(thirdPartyInfo)) {
            Logger.w(TAG, "The value of KEY_3RD_PARTY_INFO is empty.");
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_PARTY_INFO is empty.");
            }
            return;
        }
        if (TextUtils.isEmpty(thirdBlockList)) {
            Logger.w(TAG, "The value of KEY_3RD_BLOCK_LIST is empty.");
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "The value of KEY_3RD_BLOCK_LIST is empty.");
            }
            return;
        }

        // Judging network environment
        try {
            JSONObject jsonObject = new JSONObject(globalCfg);
            GlobalConfig globalConfig = new GlobalConfig();
            globalConfig.decode(jsonObject);
            // Any value other than 0 skips the check.
            if (globalConfig.getSupportNetworkType() == 0) {// only wifi!
                if (!NetworkUtil.isConnected(SdkContext.sApplicationContext)
                        || NetworkUtil.NetworkType.NETWORK_WIFI != NetworkUtil.getNetworkType(SdkContext.sApplicationContext)) {
                    if (null != listener) {
                        listener.onAdsFailure(placementId, ValretixAdsError.NETWORK_TYPE_NO_MATCH,
                                "Current network type no match.");
                    }
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each helper reports its own failure before returning null, so these early returns need
        // no further report.
        List<ThirdPartyBlockInfo> thirdPartyBlockInfos = parseBlockList(thirdBlockList);
        if (null == thirdPartyBlockInfos) {
            return;
        }
        List<BlockConfig> blockConfigs = getBlockConfigs(thirdPartyBlockInfos);

        if (null == blockConfigs) {
            return;
        }
        List<ThirdPartyAppInfo> infoList = parseThirdPartyList(thirdPartyInfo);

        if (null == infoList) {
            return;
        }
        // Pick a block config at random, weighted by its rate
        BlockConfig blockConfig = null;
        // Weighted pick over cumulative rates scaled by 100 and truncated to int. With rates 0.25,
        // 0.5 and 0.25, bounds becomes 25, 75, 100 and nextInt(100) gives 0..99. Then 0-24 picks
        // the first, 25-74 the second and 75-99 the third. A block whose rate adds less than 0.01
        // can get zero width and never be chosen.
        int size = blockConfigs.size();
        if (size == 1) {
            blockConfig = blockConfigs.get(0);
        } else if (size > 1) {
            double rateSum = 0;
            int[] bounds = new int[size];
            int iNum = 0;
            for (int i = 0; i < size; i++) {
                rateSum += blockConfigs.get(i).getRate();
                bounds[i] = (int) (rateSum * 100);
                iNum = bounds[i];
            }
            // The bound is the last cumulative value, so each draw lies below the last bounds
            // entry and the loop below finds an entry.
            iNum = new Random().nextInt(iNum);

            for (int i = 0; i < bounds.length; i++) {
                if (iNum < bounds[i]) {
                    blockConfig = blockConfigs.get(i);
                    break;
                }
            }

        } else {
            Logger.w(TAG,
                    "The valretix splash ads block config is empty.");
            if (null != listener) {
                listener.onAdsFailure(placementId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "The valretix splash ads block config is empty.");
            }
            return;
        }
        // Reached when the single list element is itself null.
        if (null == blockConfig) {
            Logger.w(TAG,
                    "The valretix splash ads block config is empty.");
            if (null != listener) {
                listener.onAdsFailure(placementId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "The valretix splash ads block config is empty.");
            }
            return;
        }
        ThirdPartyAppInfo chosePlatform = null;
        // Matches by exact name; the loop has no break, so with duplicate names the last app entry
        // wins, and an empty name leads to the server data failure below.
        if (!TextUtils.isEmpty(blockConfig.getThirdPartyName())) {
            String thirdPartyName = blockConfig.getThirdPartyName();
            for (ThirdPartyAppInfo info : infoList) {
                if (thirdPartyName.equals(info.getThirdPartyName())) {
                    // Process the Ys Ad Type
                    if (info.getThirdPartyName().endsWith("_YS")) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("appSecret", info.getThirdPartyAppsecret());
                            jsonObject.put("time",
                                    globalConfig.getTemplateShowTime());
                            jsonObject.put("htmlUrl",
                                    globalConfig.getTemplateUrl());
                            info.setThirdPartyAppsecret(jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            info.setThirdPartyAppsecret("");
                        }
                    }
                    chosePlatform = info;
                }
            }
        }

        if (null == chosePlatform) {
            if (null != listener) {
                listener.onAdsFailure(placementId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "server data is error");
            }
            return;
        }
        // Set before loadPlatform because the timer, the platform callbacks and showPlatform all
        // read this field.
        thirdBlockId = blockConfig.getThirdBlockId();
        loadPlatform(chosePlatform);
    }

    @Nullable
    private List<BlockConfig> getBlockConfigs(List<ThirdPartyBlockInfo> thirdPartyBlockInfo) {
        // Only the first block entry's configs are used; parseBlockList returns null rather than
        // an empty list, so index 0 exists.
        List<BlockConfig> configs = thirdPartyBlockInfo.get(0).getConfigs();
        if (null == configs || configs.isEmpty()) {
            Logger.w(TAG,
                    "There is no splash ads block info in splash ads config.");
            if (null != listener) {
                listener.onAdsFailure(placementId,
                        ValretixAdsError.INTERNAL_ERROR,
                        "There is no splash ads block info in splash ads config.");
            }
            return null;
        }
        return configs;
    }

    @Nullable
    private List<ThirdPartyBlockInfo> parseBlockList(String thirdBlockList) {
        List<ThirdPartyBlockInfo> blockList = null;
        try {
            // A parse error is printed and leaves blockList null, which falls into the failure
            // report below.
            JSONArray jsonArray = new JSONArray(thirdBlockList);
            if (jsonArray.length() > 0) {
                blockList = new ArrayList<>();
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
                    info.decode(jsonObject);
                    // Only entries with a non-empty block id name are kept, so an array of
                    // nameless entries ends as an empty list and a failure.
                    if (!TextUtils.isEmpty(info.getBlockIdName())) {
                        blockList.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null == blockList || blockList.isEmpty()) {
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "The splash ads config error, third-party block info is empty.");
            }
            return null;
        }
        return blockList;
    }

    @Nullable
    private List<ThirdPartyAppInfo> parseThirdPartyList(String thirdPartyInfo) {
        List<ThirdPartyAppInfo> infoList = null;
        try {
            JSONArray jsonArray = new JSONArray(thirdPartyInfo);
            if (jsonArray.length() > 0) {
                infoList = new ArrayList<>();
                for (int i = 0, length = jsonArray.length(); i < length; i++) {
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    ThirdPartyAppInfo info = new ThirdPartyAppInfo();
                    info.decode(jsonObject);
                    // Only entries with a non-empty platform name are kept, so an array of
                    // nameless entries ends as an empty list and a failure.
                    if (!TextUtils.isEmpty(info.getThirdPartyName())) {
                        infoList.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (null == infoList || infoList.isEmpty()) {
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "The third-party advertiser information is empty(app key and app secret).");
            }
            return null;
        }
        return infoList;
    }

    /**
     * Return last choice platform name
     *
     * @return last choice platform name
     */
    public String getPlatformName() {
        // Set at the start of loadPlatform, even when creating the platform then fails; null
        // before any load.
        return platformName;
    }

    /**
     * Load third-party platform
     */
    private void loadPlatform(ThirdPartyAppInfo thirdPartyAppInfo) {
        platformName = thirdPartyAppInfo.getThirdPartyName();
        Logger.d(TAG, "SplashAd choose platform name -->" + platformName);
        // An unknown name gives null and a failure report, and no timer is started.
        final BaseSplash platform = SplashPlatformFactory.createPlatform(
                thirdPartyAppInfo.getThirdPartyName());
        if (null == platform) {
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "Third party splash platform create failed!!!");
            }
            return;
        }
        // Countdown count start
        final long startTime = System.currentTimeMillis();
        // After 3000 ms on the main thread, if neither onAdsReady nor onAdsFailure has set
        // timedOut, the timer sets both flags and reports preload time out.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!timedOut) {
                    Logger.v(TAG,
                            "Third-party ads preload duration time is "
                                    + (System.currentTimeMillis() - startTime));
                    Logger.p(513, "preload:   "
                            + platform.getClass().getSimpleName() + " " + thirdBlockId + "   失败：超时");
                    // timedOut makes a later onAdsReady skip showing, and timeoutReported keeps a
                    // later onAdsFailure silent.
                    timedOut = true;
                    timeoutReported = true;
                    if (null != listener) {
                        listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                                "preload time out");
                    }
                }
            }
        }, 3000);

        Logger.p(519, platform.getClass().getSimpleName() + " " + thirdBlockId);
        Logger.p(513, "preload:   "
                + platform.getClass().getSimpleName() + "   加载");

        // For _YS platforms the app secret passed here is the JSON text built in
        // chosePlatformAndShow.
        platform.preload(activity,
                thirdPartyAppInfo.getThirdPartyAppkey(),
                thirdPartyAppInfo.getThirdPartyAppsecret(),
                thirdBlockId,
                placementId,
                new SplashAdListener() {
                    @Override
                    public void onAdsReady(String placement) {
                        Logger.p(518, platform.getClass().getSimpleName() + " " + thirdBlockId);
                        // A ready that arrives after the timer fired is only logged, and the ad is
                        // not shown.
                        if (!timedOut) {
                            timedOut = true;
                            if (null != listener) {
                                listener.onAdsReady(placement);
                            }
                            // Play advertising
                            showPlatform(platform);
                        } else {
                            Logger.p(513, "preload:   "
                                    + platform.getClass().getSimpleName() + "   失败：放弃展示");
                        }
                    }

                    @Override
                    public void onAdsPresent(String placement) {
                        if (null != listener) {
                            listener.onAdsPresent(placement);
                        }
                    }

                    @Override
                    public void onAdSkip(long remainTime) {
                        if (null != listener) {
                            listener.onAdSkip(remainTime);
                        }
                    }

                    @Override
                    public void onAdsClick(String placement) {
                        if (null != listener) {
                            listener.onAdsClick(placement);
                        }
                    }

                    @Override
                    public void onAdsDismissed(String placement, ValretixAds.FinishState state) {
                        if (null != listener) {
                            listener.onAdsDismissed(placement, state);
                        }
                    }

                    @Override
                    public void onAdsFailure(String placement, ValretixAdsError error, String message) {
                        Logger.p(520, platform.getClass().getSimpleName() + " " + thirdBlockId);
                        Logger.p(521,
                                platform.getClass().getSimpleName() + " " + thirdBlockId + " " + error.name());
                        // Setting the flag stops the timer from reporting a second failure, and a
                        // failure after the timer's report is dropped.
                        if (!timedOut) {
                            timedOut = true;
                        }
                        // Only timeoutReported blocks this, so a failure arriving after onAdsReady
                        // has shown the ad is still forwarded.
                        if (null != listener && !timeoutReported) {
                            listener.onAdsFailure(placement, error, message);
                        }
                    }
                });

    }

    /**
     * Play advertising
     *
     * @param platform the loaded splash platform
     */
    private void showPlatform(BaseSplash platform) {
        // Shows only when getStatusCode for this placement returns 2; any other code reports not
        // ready instead.
        if (2 == platform.getStatusCode(placementId)) {
            // Uses thirdBlockId from the latest chosePlatformAndShow call.
            platform.show(container, thirdBlockId, placementId);
            Logger.p(513, "show:   " + thirdBlockId + "   成功");
        } else {
            Logger.p(513, "show:   " + thirdBlockId + "   失败：放弃展示");
            if (null != listener) {
                listener.onAdsFailure(placementId, ValretixAdsError.INTERNAL_ERROR,
                        "not ready");
            }
        }
    }


    /**
     * Get configuration information
     *
     * @return SplashConfigManager
     */
    private SplashConfigManager getConfigProcessor() {
        // The processor is looked up once and cached; while the lookup returns null each call
        // tries again, and the cast throws ClassCastException if ConfigManager returns another
        // type for 4.
        if (null == configProcessor) {
            configProcessor = (SplashConfigManager) ConfigManager.getInstance()
                    .getConfigProcessor(4, null);
        }
        return configProcessor;
    }


}
