/*
 * Creates native ad adapters for third-party channels and caches them by channel name and code
 * position ID. getThirdPartyPlatform returns the cached adapter for a "name:codeId" key or falls
 * through to createThirdPartyPlatform. That method builds an adapter only for a channel whose SDK
 * class judgeThirdPartyPlatform found, and stores it under the same key. The probe first runs
 * during static initialization, and its result is kept in platformNames. onDestroy clears the
 * cache, the channel list and that string, so the probe runs again on the next create.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.nativead.GdtNativePlatform;
import com.valretix.platform.nativead.InmobiNativePlatform;
import com.valretix.platform.nativead.NativeAdapter;
import com.valretix.platform.nativead.ToutiaoNativeAdapter;
import com.valretix.platform.nativead.UniplayNativeAdapter;
import com.valretix.platform.nativead.ValretixNativeAdapter;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 原生第三方渠道工厂类
 */

public class NativePlatformFactory {

    // 自定义原生第三方渠道缓存(渠道名:code Id -> 第三方渠道实例)
    private static HashMap<String, NativeAdapter> platformCache = new HashMap<String, NativeAdapter>();

    // 原生第三方渠道 列表
    private static ArrayList<String> availablePlatforms = new ArrayList<String>();

    // 可用的第三方渠道名称。用,分割
    private static String platformNames = judgeThirdPartyPlatform();

    // 私有构造器
    private NativePlatformFactory(){

    }

    /**
     * 根据渠道类型及代码位ID获取第三方渠道，先从缓存取，没有就新建
     *
     * @param thirdName 渠道类型
     * @param codeId  代码位id
     * @return 原生对象
     */
    public static NativeAdapter getThirdPartyPlatform(String thirdName, String codeId) {
        // An empty name returns null without touching the cache; a null codeId still forms a key
        // such as "GDT:null" through string concatenation.
        if(TextUtils.isEmpty(thirdName)){
            return null;
        }
        NativeAdapter adapter = null;
        String platformAdKey = getPlatformAdKey(thirdName, codeId);
        if (platformCache.containsKey(platformAdKey)) {
            adapter = platformCache.get(platformAdKey);
        }else{
            // A cache miss goes to creation. When the channel was found by the probe, creation
            // stores the new adapter under the same key, so the next call with this pair returns
            // that object.
            adapter = createThirdPartyPlatform(thirdName,codeId);
        }
        return adapter;
    }

    /**
     * 新建第三方渠道对象
     * @param platformName 渠道类型
     * @param codeId 代码位id
     * @return 原生对象
     */
    public static NativeAdapter createThirdPartyPlatform(String platformName,String codeId) {
        NativeAdapter adapter = null;
        // Re-probes after onDestroy has emptied the list; the returned string refreshes
        // platformNames.
        if (availablePlatforms.isEmpty()) {
            platformNames = judgeThirdPartyPlatform();
        }
        // Still empty means no native SDK was found, so null is returned and nothing is cached.
        if (availablePlatforms.isEmpty()) {
            return adapter;
        }
        // 匹配上才往下走
        if ("GDT".equals(platformName)) {
            if (availablePlatforms.contains("GDT")) {
                adapter = new GdtNativePlatform();
            }
        } else if ("Inmobi".equals(platformName)) {
            if (availablePlatforms.contains("Inmobi")) {
                adapter = new InmobiNativePlatform();
            }
        } else if ("Valretix".equals(platformName)) {
            if (availablePlatforms.contains("Valretix")) {
                adapter = new ValretixNativeAdapter();
            }
        } else if("Uniplay".equals(platformName)) {
            if (availablePlatforms.contains("Uniplay")) {
                adapter = new UniplayNativeAdapter();
            }
        } else if ("Toutiao".equals(platformName)) {
            if (availablePlatforms.contains("Toutiao")) {
                adapter = new ToutiaoNativeAdapter();
            }
        }
        // Caches only names the probe found, and every such name has a branch above, so the stored
        // adapter is not null. An existing entry is left in place: calling this method directly
        // for a cached key returns a new adapter while the cache keeps the old one.
        if (availablePlatforms.contains(platformName)) {
            String platformAdKey = getPlatformAdKey(platformName, codeId);
            if (!platformCache.containsKey(platformAdKey)) {
                platformCache.put(platformAdKey, adapter);
            }
        }
        return adapter;
    }

    public static String getPlatformAdKey(String thirdName, String codeId) {
        // The ":" keeps name and code apart. For example, "Valretix" and "7" give "Valretix:7".
        return thirdName +":"+ codeId;
    }

    /**
     * 判断本app接入的是哪些第三方平台的SDK
     * @return 可用渠道名称，用,分割
     */
    public static String judgeThirdPartyPlatform() {
        // During static initialization platformNames is still null here, so the first call always
        // probes. The two collections it fills are declared above platformNames, so they are
        // initialized before this runs.
        if (!TextUtils.isEmpty(platformNames)) {
            return platformNames;
        }
        StringBuilder names = new StringBuilder("");
        // Clears leftovers so names are not listed twice when probing again.
        if (!availablePlatforms.isEmpty()) {
            availablePlatforms.clear();
        }
        try {
            // A ClassNotFoundException leaves the channel out without logging, and the remaining
            // probes still run.
            Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (clazz != null) {
                availablePlatforms.add("GDT");
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            Class<?> clazz = Class.forName("com.inmobi.ads.InMobiNative");
            if (clazz != null) {
                availablePlatforms.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            Class<?> clazz = Class.forName("com.valretix.platform.nativead.ValretixNativeAdapter");
            if (clazz != null) {
                availablePlatforms.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            Class<?> clazz = Class.forName("com.uniplay.adsdk.AdNative");
            if (clazz != null) {
                availablePlatforms.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
        }

        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTFeedAd");
            if (clazz != null) {
                availablePlatforms.add("Toutiao");
            }
        } catch (ClassNotFoundException e) {
        }

        if (!availablePlatforms.isEmpty()) {
            for (String s : availablePlatforms) {
                names.append(s).append(",");
            }
        }
        // With GDT and Toutiao found, "GDT,Toutiao," is trimmed to "GDT,Toutiao". With none found
        // the result is "", and because of the emptiness check at the top, the next call probes
        // again.
        String joinedNames = names.toString();
        if (!TextUtils.isEmpty(joinedNames)) {
            joinedNames = joinedNames.substring(0, joinedNames.length() - 1);
        }

        return joinedNames;
    }


    @Deprecated
    private static NativeAdapter getCachedPlatform(String key,String platformName) {
        // Looks up key+platformName with no separator, the format written by createPlatformLegacy,
        // so it does not find entries stored under getPlatformAdKey's "name:codeId" keys.
        if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(platformName)){
            return platformCache.containsKey(key+platformName) ? platformCache.get(key+platformName) : null;
        }
        return null;
    }

    /**
     * 根据传进来的三方平台名称，新建相应的第三方渠道原生对象
     *
     * @param key 缓存key
     * @param platformName 渠道名称
     * @return 渠道原生对象
     */
    @Deprecated
    private static NativeAdapter createPlatformLegacy(String key, String platformName) {
        // Works like createThirdPartyPlatform, but the probe result is not assigned to
        // platformNames and the cache key is key+platformName without a separator.
        NativeAdapter adapter = null;
        if (availablePlatforms.isEmpty()) {
            judgeThirdPartyPlatform();
        }

        // 匹配上才往下走
        if ("GDT".equals(platformName)) {
            if (availablePlatforms.contains("GDT")) {
                adapter = new GdtNativePlatform();
            }
        } else if ("Inmobi".equals(platformName)) {
            if (availablePlatforms.contains("Inmobi")) {
                adapter = new InmobiNativePlatform();
            }
        } else if ("Valretix".equals(platformName)) {
            if (availablePlatforms.contains("Valretix")) {
                adapter = new ValretixNativeAdapter();
            }
        } else if("Uniplay".equals(platformName)) {
            if (availablePlatforms.contains("Uniplay")) {
                adapter = new UniplayNativeAdapter();
            }
        }

        //adapter 创建非 null，加入缓存
        if (availablePlatforms.contains(platformName) && !platformCache.containsKey(key + platformName)) {
            platformCache.put(key + platformName, adapter);
        }
        return adapter;
    }

    /**
     * 框架平台需要通知事件
     */
    public static void onDestroy() {
        // platformNames is reset too, so the next request probes the SDKs again.
        platformNames = null;
        availablePlatforms.clear();
        // Cached adapters are only dropped from the map; no method is called on them.
        platformCache.clear();
    }



}
