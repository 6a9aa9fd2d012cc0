/*
 * Shows a splash ad inside a transparent, full-size layout that it adds to the caller's container,
 * taking its mediation config from either a fresh local cache or a network request. The
 * constructor checks its arguments, prepares the splash cache folder, wraps the caller's listener
 * in an inner listener and starts loading. A countdown reports a timeout only if neither source
 * has been used. Once the local config is used or the timeout fires, the network reply is ignored.
 * The host Activity calls onResume, onPause and onDestroy, which reach the chosen platform and
 * share one flag that decides when a dismissal is passed on to the caller.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.factory.SplashPlatformFactory;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.ConfigRequestListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.NetworkUtil;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.LocalStorage;
import com.valretix.core.splash.SplashMediationStrategy;
import com.valretix.core.splash.SplashManager;
import com.valretix.core.splash.MediationStrategy;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.splash.BaseSplash;

import java.io.File;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public final class ValretixSplashAd {

    private static final String TAG = "ValretixAds_ValretixSplashAd";
    private Activity mActivity;
    private String mOurBlockId;
    /**
     * Starts false and is set false again by onPause; onResume and the first inner dismissal set
     * it true. It tells the inner listener whether a dismissal can be forwarded now or must wait
     * for the next onResume.
     */
    private boolean ifActivityChangeToResume;
    private ViewGroup mWindowContainer;
    private ViewGroup mContainer;
    private Context mAppContext;
    private IValretixAdsListener mValretixAdsListener;
    private SplashAdListener mInnerSplashAdListener;
    private MediationStrategy mSplashPolicy; //开屏的中介处理类
    /**
     * The three flags settle which config source wins: useLocalConfig is set when a fresh cache is
     * used, useNetworkConfig when a network reply arrives first, and overtimeLoadConfig when the
     * countdown ends with neither set.
     */
    private AtomicBoolean useLocalConfig = new AtomicBoolean(false);
    private AtomicBoolean useNetworkConfig = new AtomicBoolean(false);
    private AtomicBoolean overtimeLoadConfig = new AtomicBoolean(false);
    /**
     * Runs for SplashManager.MAX_TIME_LOAD_CONFIG ms from loadSplashAdConfig. It is cancelled by a
     * network reply or by a second startCountdown call.
     */
    private CountDownTimer mTimeoutCountDown;


    /**
     * Throws a RuntimeException for a null activity or container or an empty block id. If the SDK
     * is not ready or the cache folder cannot be prepared, it reports INITIALIZE_FAILED to the
     * listener and loads nothing. In those cases the listener is never stored, so no later
     * callback reaches it.
     */
    public ValretixSplashAd(Activity activity, ViewGroup containerView, String ourBlockId, IValretixAdsListener listener) {
        Logger.i(TAG, "----------ValretixSplash init----------");
        if (activity == null) {
            throw new RuntimeException("SplashAd param Activity can not be null");
        }
        mAppContext = activity.getApplicationContext();
        mActivity = activity;
        if (containerView == null) {
            throw new RuntimeException("SplashAd param container not be null");
        }
        mWindowContainer = containerView;
        if (TextUtils.isEmpty(ourBlockId)) {
            throw new RuntimeException("SplashAd param ourBlockId not be empty");
        }
        mOurBlockId = ourBlockId;
        if (!ValretixAds.isSdkReady()) {
            String errMsg = "ValretixAds SDK is not initialized";
            Logger.w(TAG, errMsg);
            if (listener != null) {
                listener.onAdsFailure(ourBlockId, ValretixAdsError.INITIALIZE_FAILED, errMsg);
            }
        } else {
            // Runs before the listener, view and config are set up, so a folder failure leaves
            // mContainer and mSplashPolicy null.
            if (!checkSplashFilePath()) {
                String errMsg = "Splash file path have error because it may has not WRITE_EXTERNAL_STORAGE permission.";
                Logger.e(TAG, errMsg);
                if (listener != null) {
                    listener.onAdsFailure(mOurBlockId, ValretixAdsError.INITIALIZE_FAILED, errMsg);
                }
                return;
            }
            mValretixAdsListener = listener;
            initInnerListener();
            initView();
            ConfigManager.getInstance().createConfigManager(4, null);
            reportEvent("15");
            loadSplashAdConfig();
        }
    }

    /**
     * Builds an event that has only its type set and hands it to the shared reporter.
     */
    private void reportEvent(String requestType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(requestType);
        AdReporter.getInstance().reportSplash(event);
    }

    /**
     * If the folder is missing, the result is whatever mkdirs returns. If it exists, each entry
     * listed directly in it is deleted and the result is true, whatever the deletes return. Any
     * exception gives false.
     */
    private static boolean checkSplashFilePath() {
        boolean folderReady = false;
        try {
            File filePath = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
            if (!filePath.exists()) {
                folderReady = filePath.mkdirs();
            } else {
                File[] cacheFiles = filePath.listFiles();
                if (cacheFiles != null) {
                    for (File delCacheFile : cacheFiles) {
                        if (delCacheFile.exists()) {
                            delCacheFile.delete();
                        }
                    }
                }
                //删除开屏文件路径下的所有已经缓存下来的广告(删除失败也不影响)
                folderReady = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return folderReady;
    }

    /**
     * The caller never sees onAdsReady. A skip is reported as dismissed with SKIPPED under
     * mOurBlockId. Failures and dismissals are forwarded only while the Activity exists and is not
     * finishing.
     */
    private void initInnerListener() {
        mInnerSplashAdListener = new SplashAdListener() {
            @Override
            public void onAdsReady(String ourBlockId) {
            }

            @Override
            public void onAdsPresent(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsPresent(ourBlockId);
                }
            }

            @Override
            public void onAdSkip(long timeLeft) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
                }
            }

            @Override
            public void onAdsClick(String ourBlockId) {
                if (mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsClick(ourBlockId);
                }
            }

            @Override
            public void onAdsDismissed(String ourBlockId, ValretixAds.FinishState finishState) {
                // Suppose the ad ends while paused, so the flag is false: this call only sets it
                // true. The next onResume then calls this method with SKIPPED, finds the flag true
                // and forwards COMPLETED, because the incoming finishState is ignored.
                if (ifActivityChangeToResume) {
                    if (mActivity != null && !mActivity.isFinishing() && mValretixAdsListener != null) {
                        mValretixAdsListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.COMPLETED);
                    }
                } else {
                    ifActivityChangeToResume = true;
                }
            }

            @Override
            public void onAdsFailure(String ourBlockId, ValretixAdsError error, String errorMsg) {
                if (mActivity != null && !mActivity.isFinishing() && mValretixAdsListener != null) {
                    mValretixAdsListener.onAdsFailure(mOurBlockId, error, errorMsg);
                }
            }
        };
    }

    /**
     * Skipped when the Activity is finishing, in which case mContainer stays null and is passed on
     * as null to the mediation strategy.
     */
    private void initView() {
        if (mActivity != null && !mActivity.isFinishing()) {
            mContainer = new RelativeLayout(mActivity);
            mContainer.setBackgroundColor(Color.TRANSPARENT);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            mWindowContainer.addView(mContainer, params);
        }
    }

    /**
     * Returns the cached "splash_data" only if it is fresh and network rules allow; otherwise it
     * returns null. The lifetime defaults to 30 minutes (1,800,000 ms) unless the stored global
     * config gives one. A JSONException in that global config also gives null.
     */
    private String loadLocalCacheSplashConfig() {
        String localConfig = null;
        LocalStorage.getInstance(mAppContext, "ValretixAds");
        String splashConfig = LocalStorage.getString("splash_data");
        if (TextUtils.isEmpty(splashConfig)) {
            Logger.w(TAG, "There was no splash config can be used.");
        } else {
            String splashParamConfig = LocalStorage.getString("splash_global_config");
            long lifeCycle = 1000 * 60 * 30;
            int networkType = -1;
            long lastUpdateTimeStamp = 0;
            try {
                lastUpdateTimeStamp = LocalStorage.getLong("lastUpdateTimestamp");
                if (!TextUtils.isEmpty(splashParamConfig)) {
                    GlobalConfig globalConfig = new GlobalConfig();
                    globalConfig.decode(new JSONObject(splashParamConfig));
                    lifeCycle = globalConfig.getLifeCycle();
                    networkType = globalConfig.getSupportNetworkType();
                }
                // Example: a config saved 20 minutes ago gives 1,200,000 ms, within the default
                // lifetime, so it is used. At 40 minutes, 2,400,000 ms exceeds 1,800,000 ms and
                // the cache is rejected.
                long overTime = System.currentTimeMillis() - lastUpdateTimeStamp;
                Logger.d(TAG, "overTime-->" + overTime);
                Logger.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimeStamp);
                // A stored timestamp of 0 counts as fresh whatever the current time is.
                if (lastUpdateTimeStamp == 0 || overTime <= lifeCycle) {
                    // A network type of 0 makes the cache usable only when connected over Wi-Fi.
                    // The default of -1 skips this check.
                    if (networkType == 0) {
                        //判断需要网络请求的广告是否需要加载，防止耗费用户流量
                        if (!NetworkUtil.isConnected(SdkContext.sApplicationContext)) {
                            return localConfig;
                        }
                        NetworkUtil.NetworkType currentNetworkType = NetworkUtil.getNetworkType(SdkContext.sApplicationContext);
                        if (currentNetworkType != NetworkUtil.NetworkType.NETWORK_WIFI) {
                            return localConfig;
                        }
                    }
                    localConfig = splashConfig;
                } else {
                    Logger.w(TAG, "It need sync config because the config over lifecycle.");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return localConfig;
    }

    /**
     * 使用本地缓存广告配置开屏广告
     */
    private void showSplashAdUseLocalConfig(String localConfig) {
        Logger.i(TAG, "Use local splash AD config.");
        try {
            // Created on first use and shared with the network path, so the one strategy object
            // serves both sources and getPlatformName.
            if (mSplashPolicy == null) {
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, SdkContext.sAppKey, mOurBlockId, mInnerSplashAdListener);
            }
            JSONObject mediationConfigObject = new JSONObject(localConfig);
            mSplashPolicy.parseData(HttpHelper.parseMediationConfig(mediationConfigObject));
            mSplashPolicy.chosePlatformAndShow(null);
        } catch (JSONException e) {
            String errMsg = "Failed to parse local splash AD config. errMsg=" + e;
            Logger.e(TAG, errMsg);
            if (mInnerSplashAdListener != null) {
                mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config parse error.");
            }
        }
    }

    /**
     * 从本地或者服务器拉取广告配置
     */
    private void loadSplashAdConfig() {
        // Started before the cache is read, so a single deadline covers both the local and the
        // network attempt.
        startCountdown();
        String localConfig = loadLocalCacheSplashConfig();
        // Set before the local show, so a network reply arriving during or after it returns early.
        useLocalConfig.set(TextUtils.isEmpty(localConfig) == false);
        if (useLocalConfig.get()) {
            showSplashAdUseLocalConfig(localConfig);
        }
        // Sent even when the local config is used; in that case both callbacks return without
        // acting.
        requestNetworkConfig();
    }

    /**
     * Safe to call with no timer running. Clearing the field lets a later startCountdown create a
     * new one.
     */
    private void resetCountDown() {
        if (mTimeoutCountDown != null) {
            mTimeoutCountDown.cancel();
            mTimeoutCountDown = null;
        }
    }

    private void startCountdown() {
        // Cancels any earlier timer, so at most one countdown is live at a time.
        resetCountDown();
        // The 3000 ms config timeout SplashManager uses too. onTick does nothing, so only onFinish
        // matters.
        mTimeoutCountDown = new CountDownTimer(SplashManager.MAX_TIME_LOAD_CONFIG, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Logger.d(TAG, "开屏超时倒计时结束，useLocalConfig:" + useLocalConfig);
                // If either source has already been used, the timer just expires silently.
                // Otherwise overtimeLoadConfig is set, so a network reply arriving later is
                // dropped.
                if (!useLocalConfig.get() && !useNetworkConfig.get()) {
                    overtimeLoadConfig.set(true);
                    if (mInnerSplashAdListener != null) {
                        mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.CONFIG_ERROR, "Load config timeout.");
                    }
                }
            }
        };
        mTimeoutCountDown.start();
    }

    private void requestNetworkConfig() {
        final long startTime = System.currentTimeMillis();
        reportEvent("01");
        HttpHelper.getInstance().getConfig(2, 4, SdkContext.sAppKey, mOurBlockId, null, new ConfigRequestListener() {
            @Override
            public void onRequestStart() {

            }

            @Override
            public void onRequestSuccess(int type, Map<String, Object> data) {
                // This check applies to both outcomes, so only the first of local use, timeout or
                // network reply acts.
                if (useLocalConfig.get() || overtimeLoadConfig.get()) {
                    return;
                }
                Logger.v(TAG, "sync splash AD config time-->" + (System.currentTimeMillis() - startTime));
                // Set before cancelling the timer, so an onFinish already under way sees it and
                // stays silent.
                useNetworkConfig.set(true);
                resetCountDown();
                showSplashAdUseNetworkConfig(data);
            }

            @Override
            public void onRequestFailed(int requestType, ValretixAdsError valretixAdsError) {
                if (useLocalConfig.get() || overtimeLoadConfig.get()) {
                    return;
                }
                Logger.v(TAG, "sync splash AD config time-->" + (System.currentTimeMillis() - startTime));
                // The timer is cancelled, so this failure is reported once here rather than again
                // at timeout.
                useNetworkConfig.set(false);
                resetCountDown();
                if (mInnerSplashAdListener != null) {
                    mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Http onRequestFailed");
                }
            }
        });
    }

    /**
     * 使用网络广告配置开屏广告
     */
    private void showSplashAdUseNetworkConfig(Map<String, Object> networkConfig) {
        // A null or empty map is treated as a failed request and reported as INTERNAL_ERROR.
        if (networkConfig != null && networkConfig.isEmpty() == false) {
            Logger.i(TAG, "Use network splash AD config.");
            if (mSplashPolicy == null) {
                mSplashPolicy = new SplashMediationStrategy(mActivity, mContainer, SdkContext.sAppKey, mOurBlockId, mInnerSplashAdListener);
            }
            mSplashPolicy.parseData(networkConfig);
            mSplashPolicy.chosePlatformAndShow(null);
        } else if (mInnerSplashAdListener != null) {
            mInnerSplashAdListener.onAdsFailure(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, "Splash config request returned empty.");
        }
    }

    /**
     * Returns "" until a mediation strategy exists.
     */
    public String getPlatformName() {
        String platformName = "";
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            platformName = ((SplashMediationStrategy) mSplashPolicy).getPlatformName();
        }
        return platformName;
    }

    public void onRestart() {
    }

    /**
     * The first resume after construction only sets the flag. A later resume with the flag still
     * true, such as after a dismissal while paused, triggers the deferred dismissal through the
     * inner listener.
     */
    public void onResume() {
        Logger.d(TAG, "onResume");
        if (ifActivityChangeToResume && mInnerSplashAdListener != null) {
            mInnerSplashAdListener.onAdsDismissed(mOurBlockId, ValretixAds.FinishState.SKIPPED);
        }
        ifActivityChangeToResume = true;

        BaseSplash baseSplash = null;
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            // The platform is looked up by name on each call, so nothing is forwarded until a
            // platform has been chosen.
            baseSplash = SplashPlatformFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
        }
        if (baseSplash != null) {
            baseSplash.onResume();
        }
    }

    public void onPause() {
        Logger.d(TAG, "onPause");
        // Cleared so that a dismissal arriving while paused is held until the next onResume.
        ifActivityChangeToResume = false;

        BaseSplash baseSplash = null;
        if (mSplashPolicy != null && mSplashPolicy instanceof SplashMediationStrategy) {
            baseSplash = SplashPlatformFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
        }
        if (baseSplash != null) {
            baseSplash.onPause();
        }
    }

    public void onStop() {

    }

    public void onDestroy() {
        BaseSplash baseSplash = null;
        // The instanceof test also covers a null strategy, in which case nothing is forwarded.
        if (mSplashPolicy instanceof SplashMediationStrategy) {
            baseSplash = SplashPlatformFactory.getPlatform(((SplashMediationStrategy) mSplashPolicy).getPlatformName());
        }
        if (baseSplash != null) {
            baseSplash.onDestroy();
        }
    }
}
