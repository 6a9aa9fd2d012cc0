/*
 * Runs one stream-type ad layer request. The caller sets a listener, then calls
 * prepareNativeLayer, which resets per-request state, checks the retry limit and the network,
 * reports the request, and hands off to the subclass's onPrepareNative. The subclass then reports
 * its result through onNativeAdsLoaded or onLayerError. Each of these forwards to the base layer
 * under TYPE_STREAM and to the inherited listener, if one is set.
 */
package com.zenrimex.android.sdk.ads.nativelayer;

import android.app.Activity;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.listener.InnerNativeAdListener;
import com.zenrimex.android.sdk.ads.publish.NativeAdItem;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.utils.network.NetworkStatusHandler;

import java.util.List;

public abstract class NativeStreamLayer extends BaseLayer {
    /**
     * Reset to zero at the start of every prepareNativeLayer call.
     */
    private int loadedCount;
    private int pendingCount;

    public NativeStreamLayer(Activity activity, ProviderConfig adv) {
        super(activity, adv);
    }

    public void setInnerNativeADListener(InnerNativeAdListener listener) {
        innerNativeAdListener = listener;
    }

    public InnerNativeAdListener getInnerNativeADListener() {
        return innerNativeAdListener;
    }

    public final void prepareNativeLayer(String rid) {
        setRID(rid);
        resetLayerState();
        loadedCount = 0;
        pendingCount = 0;
        int limit = adConfig.getGlobal().getRetryLimit();
        // A retry limit of 0 means retries are unlimited.
        if (limit != 0 && retryCount >= limit) {
            // For example, with a limit of 3 and retryCount at 3, the request fails here and
            // onPrepareNative is not called. retryCount is not changed in this class.
            onLayerError(LayerErrorCode.ERROR_OVER_RETRY_LIMIT);
        } else if (NetworkStatusHandler.isNetworkAvailable(provider)) {
            reportRequest(LayerType.TYPE_STREAM);
            onPrepareNative();
        } else {
            onLayerError(LayerErrorCode.ERROR_INVALID_NETWORK);
        }
    }

    protected abstract void onPrepareNative();

    protected final void onNativeAdsLoaded(List<NativeAdItem> nativeADList) {
        if (innerNativeAdListener != null) {
            // Here the listener hears of the success before the base layer does. onLayerError uses
            // the reverse order.
            innerNativeAdListener.onNativeLoaded(nativeADList, getProvider().getProviderName());
        }
        super.layerPrepared(LayerType.TYPE_STREAM, true);
    }

    protected final void onLayerError(LayerErrorCode layerErrorCode) {
        super.layerPrepareFailed(LayerType.TYPE_STREAM, layerErrorCode, true);
        if (innerNativeAdListener != null) {
            innerNativeAdListener.onNativeFailed(layerErrorCode, getProvider().getProviderName());
        }
    }

    protected final void onLayerShown() {
        super.layerShown(LayerType.TYPE_STREAM);
    }

    protected void onLayerOffsetChanged(float xOffset, float yOffset) {
        super.layerOffsetChanged(LayerType.TYPE_STREAM, xOffset, yOffset);
    }

    public abstract void webLayerClickedAndRequestBrowser(String url);

    /**
     * Public entry point that delegates to the base layer's round completion.
     */
    public final void onRoundFinished() {
        roundFinished();
    }
}
