/*
 * Loads aggregation config: each load first posts a config-request report event, then passes the
 * request to HttpHelper, which delivers its result to the caller's ConfigCallback. One instance is
 * created lazily through a holder class and returned by get().
 */
package com.valretix.core.config;

import android.support.annotation.Nullable;

import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.common.utils.LocalStorage;
import com.valretix.core.ConfigCallback;
import com.valretix.core.SdkContext;
import com.valretix.core.bean.AggregationConfigBean;

/**
 * 对聚合配置的请求、缓存读取等操作
 */
public final class AggregationConfigLoader {

    public static final String TAG = "ValretixAds_" + AggregationConfigLoader.class.getSimpleName();

    public static AggregationConfigLoader get() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * The JVM initializes this holder only on the first get() call, so the instance is built once,
     * on first use, without explicit locking.
     */
    private static final class SingletonHolder {
        static final AggregationConfigLoader INSTANCE = new AggregationConfigLoader();
    }

    private AggregationConfigLoader() {
    }

    /**
     * 加载聚合配置
     */
    public void loadAggregationConfig(@Nullable String blockId, int adType, final ConfigCallback callback) {
        // The report is posted before the request is sent, with SSP type 2, the given ad type and
        // block id, and it goes through ReportHelper.addExtraInfo for this ad type first.
        final AdReporter.ReportEvent event = new AdReporter.ReportEvent().setSspType(2).setAdType(adType).setBlockId(blockId).setEventType("01");
        AdReporter.getInstance().postReport(ReportHelper.addExtraInfo(adType, event));
        // The app key is read from the static SdkContext.sAppKey at call time, and the callback is
        // passed on unwrapped, so its success and error calls come straight from HttpHelper.
        HttpHelper.getInstance().loadAggregationConfig(SdkContext.sAppKey, blockId, adType, "",
                callback);
    }

    /**
     * 读取本地缓存的聚合配置
     */
    private AggregationConfigBean getCachedAggregationConfig(int adType) {
        AggregationConfigBean configBean = null;
        switch (adType) {
            case 4:
                configBean = AggregationConfigBean.decode(LocalStorage.getString("splash_data"));
        }
        return configBean;
    }
}
