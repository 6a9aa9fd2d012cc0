/*
 * The callback pair a layer uses to hand a round's result back to its control: the loaded ads or
 * an error code, each tagged with the provider's name.
 */
package com.zenrimex.android.sdk.ads.listener;

import com.zenrimex.android.sdk.ads.publish.NativeAdItem;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;

import java.util.List;

/**
 * How a layer hands its result to the control.
 */
public interface InnerNativeAdListener {
    void onNativeLoaded(List<NativeAdItem> ads, String providerName);

    void onNativeFailed(LayerErrorCode error, String providerName);
}
