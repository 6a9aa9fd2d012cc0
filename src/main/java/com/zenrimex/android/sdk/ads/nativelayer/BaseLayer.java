/*
 * Base for a provider's layer: it keeps the request id for reports, counts failed requests in a
 * row, and sends request, response and exposure events to AdReporter with the time since the last
 * request. The control's result listener and the control itself are held until roundFinished or
 * onActivityDestroy clears them. reportRequest must come before a response for the elapsed time to
 * be filled; resetLayerState clears the timestamp so a later report sends an empty duration.
 */
package com.zenrimex.android.sdk.ads.nativelayer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.AdRequestRecord;
import com.zenrimex.android.sdk.ads.beans.ConfigResponse;
import com.zenrimex.android.sdk.ads.beans.GlobalConfig;
import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.listener.InnerNativeAdListener;
import com.zenrimex.android.sdk.ads.listener.NativeLifecycleListener;
import com.zenrimex.android.sdk.ads.nativecontrol.BaseAdControl;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.AdReporter;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;

import java.util.ArrayList;
import java.util.List;

/**
 * A provider's layer: its request id, its failures in a row, and the reports of its events.
 */
public abstract class BaseLayer implements NativeLifecycleListener {
    protected final Activity activity;
    protected final ProviderConfig adConfig;
    /** The same provider, under the name the network check and getProvider use. */
    protected final ProviderConfig provider;
    protected InnerNativeAdListener innerNativeAdListener;
    /** Failed requests in a row; a load clears it. */
    protected int retryCount;
    private BaseAdControl control;
    private String rid = "";
    /**
     * Zero means no request has been timed; report then sends an empty duration instead of a time
     * counted from the epoch.
     */
    private long requestTime;

    public BaseLayer(Activity activity, ProviderConfig provider) {
        this.activity = activity;
        this.adConfig = provider;
        this.provider = provider;
    }

    protected final void setRID(String rid) {
        this.rid = rid;
    }

    protected final void resetLayerState() {
        requestTime = 0;
    }

    protected final void reportRequest(LayerType type) {
        requestTime = System.currentTimeMillis();
        report(type, "request", LayerErrorCode.CODE_SUCCESS);
    }

    protected final void layerPrepared(LayerType type, boolean report) {
        retryCount = 0;
        if (report) {
            report(type, "response", LayerErrorCode.CODE_SUCCESS);
        }
    }

    protected final void layerPrepareFailed(LayerType type, LayerErrorCode code, boolean report) {
        retryCount++;
        if (report) {
            report(type, "response", code);
        }
    }

    protected final void layerShown(LayerType type) {
        report(type, "exposure", LayerErrorCode.CODE_SUCCESS);
    }

    protected final void layerOffsetChanged(LayerType type, float xOffset, float yOffset) {
        ZplayDebug.v("BaseLayer", provider.getProviderName() + " offset " + xOffset + "," + yOffset, true);
    }

    /** The control has moved on: a late answer of this layer no longer reaches it. */
    protected final void roundFinished() {
        innerNativeAdListener = null;
    }

    public final ProviderConfig getProvider() {
        return provider;
    }

    public final void setControl(BaseAdControl control) {
        this.control = control;
    }

    @Override
    public void onActivityDestroy() {
        innerNativeAdListener = null;
        control = null;
    }

    private void report(LayerType type, String event, LayerErrorCode code) {
        // Every report reads the global config through the provider, and report checks neither the
        // global nor its config for null.
        GlobalConfig global = adConfig.getGlobal();
        ConfigResponse config = global.getConfig();
        List<AdRequestRecord> records = new ArrayList<AdRequestRecord>();
        // One record per event with count 1: for a response two seconds after reportRequest the
        // duration field is "2000"; with no timed request it is empty.
        records.add(new AdRequestRecord(type.getType(), event, code.getCode(), provider.getProviderName(),
                adConfig.getKey1(), requestTime == 0 ? "" : (System.currentTimeMillis() - requestTime) + "",
                code.getMsg(), null, 1));
        // Plan time, the optimization flag and trans come from the server config, and rid goes out
        // as the round's tracker id.
        AdReporter.reportRound(activity, global.getYumiId(), global.getVersionName(), global.getChannelId(),
                config.getPlanTime(), config.getOptimization() + "", type, rid, config.getTrans(), records);
    }
}
