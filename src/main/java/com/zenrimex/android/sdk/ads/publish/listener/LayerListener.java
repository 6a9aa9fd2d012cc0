/*
 * Implemented by the host app; the ad count or the LayerErrorCode carries a request's outcome.
 */
package com.zenrimex.android.sdk.ads.publish.listener;

import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;

/**
 * What the host app hears of a request: how many ads it holds, or why it holds none.
 */
public interface LayerListener {
    void onLayerPrepared(int adCount);

    void onLayerFailed(LayerErrorCode error);
}
