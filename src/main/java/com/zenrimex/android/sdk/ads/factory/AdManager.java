/*
 * A process-wide singleton whose release empties the shared layer map in AdapterFactory, then the
 * static material cache in AdCacheUtil.
 */
package com.zenrimex.android.sdk.ads.factory;

import com.zenrimex.android.sdk.ads.utils.AdCacheUtil;

public final class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Drops the layers made for the ended control and the cached materials. */
    public void release() {
        AdapterFactory.getInstance().clearAdapters();
        AdCacheUtil.clear();
    }
}
