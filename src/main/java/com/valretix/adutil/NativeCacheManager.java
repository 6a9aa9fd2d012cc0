/*
 * Keeps one process-wide map of loaded native ads keyed by platform and our block id, so a later
 * put for the same pair overwrites the earlier ad. putNativeBean converts a single-image bean to
 * NativeAdBeanPro before storing it. Every access to the map is synchronized on the single
 * instance.
 */
package com.valretix.adutil;

import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The loaded native ads, one per our block id and platform name; a new load replaces the old.
 */
public class NativeCacheManager {

    private static final NativeCacheManager INSTANCE = new NativeCacheManager();
    private final Map<String, NativeAdBeanPro> cache = new HashMap<>();

    public static NativeCacheManager getInstance() {
        return INSTANCE;
    }

    private static String key(String ourBlockId, String platformName) {
        // For example, platform "P" and block "native-1" give "P:native-1". The same order in put
        // and get keeps the two keys identical.
        return platformName + ":" + ourBlockId;
    }

    public synchronized void putNativeCache(NativeAdBeanPro bean) {
        cache.put(key(bean.ourBlockId, bean.platformName), bean);
    }

    /** Stores a NativeAdBean (one image) as the NativeAdBeanPro of {@code ourBlockId}. */
    public void putNativeBean(String ourBlockId, NativeAdBean bean) {
        // Builds the new object outside the lock. Only the map write in putNativeCache is
        // synchronized.
        NativeAdBeanPro pro = new NativeAdBeanPro();
        pro.platformName = bean.platformName;
        pro.ourBlockId = ourBlockId;
        pro.adId = bean.adId;
        pro.title = bean.title;
        pro.desc = bean.desc;
        pro.iconUrl = bean.iconUrl;
        // The single image becomes a one-element list, the shape NativeAdBeanPro uses for images.
        pro.imageUrl = new ArrayList<>();
        pro.imageUrl.add(bean.imageUrl);
        pro.clickUrl = bean.clickUrl;
        putNativeCache(pro);
    }

    /** The ad of {@code platformName} for {@code ourBlockId}; null when there is none. */
    public synchronized NativeAdBeanPro getNativeCache(String ourBlockId, String platformName) {
        // Returns null both for an unknown pair and before any load for that pair.
        return cache.get(key(ourBlockId, platformName));
    }
}
