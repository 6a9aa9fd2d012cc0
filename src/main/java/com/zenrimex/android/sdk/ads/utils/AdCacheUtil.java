/*
 * A process-wide material map guarded by the class lock; clear empties it, and AdManager.release
 * calls it.
 */
package com.zenrimex.android.sdk.ads.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * A cache of ad materials; the control empties it once per request and when it ends.
 */
public final class AdCacheUtil {
    private static final Map<String, Object> CACHE = new HashMap<String, Object>();

    private AdCacheUtil() {
    }

    public static synchronized void clear() {
        CACHE.clear();
    }
}
