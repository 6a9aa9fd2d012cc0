/*
 * Answers the connectivity check from the application context kept by SdkInitializer, so
 * SdkInitializer.init must have run before any layer calls it.
 */
package com.zenrimex.android.sdk.ads.utils.network;

import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.utils.app.SdkInitializer;

/**
 * The network check a layer makes before it asks its provider.
 */
public final class NetworkStatusHandler {
    private NetworkStatusHandler() {
    }

    public static boolean isNetworkAvailable(ProviderConfig provider) {
        return NetworkUtil2.isNetworkAvailable(SdkInitializer.getContext());
    }
}
