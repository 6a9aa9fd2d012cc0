/*
 * Creates video ad adapters for third-party channels, keeps the latest usable one per channel
 * name, and forwards page lifecycle events to them. The single shared instance comes from
 * getInstance. createAdPlatform probes the SDK classes through judgeThirdPartyPlatform while its
 * channel list is empty, then builds a new adapter for a found channel and stores it only if its
 * checkEnv passes. getPlatform and getCacheReady read that map by channel name. onResume, onPause
 * and onDestroy loop over the stored adapters and call only those that implement the matching
 * lifecycle interface.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.video.AdMobVideoPlatform;
import com.valretix.platform.video.AdviewVideoPlatform;
import com.valretix.platform.video.ApponboardVideoPlatform;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideoPlatform;
import com.valretix.platform.video.InMobiVideoPlatform;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LmjoyVideo;
import com.valretix.platform.video.MobvistaVideo;
import com.valretix.platform.video.OnewayRewardVideo;
import com.valretix.platform.video.ToutiaoRewardVideo;
import com.valretix.platform.video.UniplayVideo;
import com.valretix.platform.video.UnityVideoPlatform;
import com.valretix.platform.video.VungleVideoPlatform;
import com.valretix.platform.video.YumiVideoPlatform;
import com.valretix.platform.video.ValretixVideo;
import com.valretix.platform.videonative.GdtNativeVideoPlatform;
import com.valretix.platform.videonative.ValretixNativeVideoPlatform;
import com.valretix.platform.lifecycle.DestroyablePlatform;
import com.valretix.platform.lifecycle.ResumablePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 视频第三方渠道工厂，并向渠道转发页面生命周期事件
 */

public class VideoPlatformManager {

    /**
     * volatile makes the object published by getInstance's double-checked locking visible as fully
     * constructed to other threads.
     */
    private static volatile VideoPlatformManager instance;

    /**
     * Maps a channel name to the adapter last stored by cachePlatform; only adapters whose
     * checkEnv returned true are kept here.
     */
    private Map<String, BaseVideoPlatform> platforms;
    /**
     * Holds the channel names found by the probe, in probe order.
     */
    private List<String> platformList;

    private VideoPlatformManager() {
        platforms = new HashMap<>();
        platformList = Collections.synchronizedList(new ArrayList<>());
    }

    public static VideoPlatformManager getInstance() {
        // The first check skips the lock once the manager exists. The second check, inside the
        // lock, stops two threads that both saw null from creating two managers.
        if (instance == null) {
            synchronized (VideoPlatformManager.class) {
                if (instance == null) {
                    instance = new VideoPlatformManager();
                }
            }
        }
        return instance;
    }

    /**
     * 获取第三方视频渠道的缓存状态。通过状态码判断
     *
     * @param thirdName 渠道名称
     * @return 是否已经缓存好
     */
    public boolean getCacheReady(String thirdName) {
        // Returns true only when the adapter stored for this name reports status code 2; a missing
        // adapter, a null or unknown name, or any other code gives false.
        if (platforms.isEmpty()) {
            return false;
        }
        return platforms.containsKey(thirdName)
                && platforms.get(thirdName).getStatusCode() == 2;
    }

    /**
     * 根据渠道名称取先前存好的第三方渠道原生对象
     *
     * @param thirdName 渠道名称
     * @return 渠道原生对象
     */
    public BaseVideoPlatform getPlatform(String thirdName) {
        // Null for an empty or unknown name; otherwise the adapter stored by the latest
        // createAdPlatform call whose checkEnv passed.
        return TextUtils.isEmpty(thirdName) ?
                null :
                (platforms.containsKey(thirdName) ? platforms.get(thirdName) : null);
    }

    /**
     * 缓存渠道
     *
     * @param key      渠道名称
     * @param platform 渠道原生对象
     */
    private void cachePlatform(String key, BaseVideoPlatform platform) {
        // A platform whose checkEnv fails is not stored, and any earlier entry for the key is
        // kept; createAdPlatform still returns the new object to its caller.
        if (platform.checkEnv()) {
            platforms.put(key, platform);
        }
    }

    /**
     * 根据传进来的第三方平台名称，新建相应的第三方渠道原生对象
     *
     * @param thirdName 渠道名称
     * @return 渠道原生对象
     */
    public BaseVideoPlatform createAdPlatform(String thirdName) {
        if (TextUtils.isEmpty(thirdName)) {
            return null;
        }
        // Probes only while the list is empty, because judgeThirdPartyPlatform appends without
        // clearing; if no SDK is found, every call probes again.
        if (platformList.isEmpty()) {
            judgeThirdPartyPlatform();
        }
        BaseVideoPlatform adPlatform = null;
        // These are separate ifs rather than else-if, but the names are distinct, so at most one
        // branch assigns. A name the probe did not find, or one not listed here, leaves adPlatform
        // null.
        if ("Yumi".equals(thirdName)) {
            if (platformList.contains("Yumi")) {
                adPlatform = new YumiVideoPlatform();
            }
        }
        if ("Vungle".equals(thirdName)) {
            if (platformList.contains("Vungle")) {
                adPlatform = new VungleVideoPlatform();
            }
        }
        if ("CentrixLink".equals(thirdName)) {
            if (platformList.contains("CentrixLink")) {
                adPlatform = new CentrixLinkVideoPlatform();
            }
        }
        if ("Uniplay".equals(thirdName)) {
            if (platformList.contains("Uniplay")) {
                adPlatform = new UniplayVideo();
            }
        }
        if ("Oneway".equals(thirdName)) {
            if (platformList.contains("Oneway")) {
                adPlatform = new OnewayRewardVideo();
            }
        }
        if ("Adview".equals(thirdName)) {
            if (platformList.contains("Adview")) {
                adPlatform = new AdviewVideoPlatform();
            }
        }
        if ("Mobvista".equals(thirdName)) {
            if (platformList.contains("Mobvista")) {
                adPlatform = new MobvistaVideo();
            }
        }
        if ("Lmjoy".equals(thirdName)) {
            if (platformList.contains("Lmjoy")) {
                adPlatform = new LmjoyVideo();
            }
        }
        if ("Valretix".equals(thirdName)) {
            if (platformList.contains("Valretix")) {
                adPlatform = new ValretixVideo();
            }
        }

        if ("GDT_YS".equals(thirdName)) {
            if (platformList.contains("GDT_YS")) {
                adPlatform = new GdtNativeVideoPlatform();
            }
        }

        if ("Valretix_YS".equals(thirdName)) {
            if (platformList.contains("Valretix_YS")) {
                adPlatform = new ValretixNativeVideoPlatform();
            }
        }

        if ("Kingsoft".equals(thirdName)) {
            if (platformList.contains("Kingsoft")) {
                adPlatform = new KingsoftVideo();
            }
        }

        if ("Toutiao".equals(thirdName)) {
            if (platformList.contains("Toutiao")) {
                adPlatform = new ToutiaoRewardVideo();
            }
        }

        if ("Inmobi".equals(thirdName)) {
            if (platformList.contains("Inmobi")) {
                adPlatform = new InMobiVideoPlatform();
            }
        }
        if ("AdMob".equals(thirdName)) {
            if (platformList.contains("AdMob")) {
                adPlatform = new AdMobVideoPlatform();
            }
        }
        if ("Unity".equals(thirdName)) {
            if (platformList.contains("Unity")) {
                adPlatform = new UnityVideoPlatform();
            }
        }

        if ("Apponboard".equals(thirdName)) {
            if (platformList.contains("Apponboard")) {
                adPlatform = new ApponboardVideoPlatform();
            }
        }
        // Every successful call creates a new adapter. One that passes checkEnv replaces the entry
        // for this name, so an adapter from an earlier call is no longer reachable through
        // getPlatform or the lifecycle methods.
        if (adPlatform != null) {
            cachePlatform(thirdName, adPlatform);
        }
        return adPlatform;
    }

    public String judgeThirdPartyPlatform() {
        // Each probe adds a channel name when Class.forName finds one class from its SDK, and
        // otherwise prints the stack trace. Nothing is cleared first, so a second direct call adds
        // every found name again.
        StringBuilder names = new StringBuilder("");
        try {
            Class<?> clazz = Class.forName("com.zenrimex.android.sdk.ads.publish.g");
            if (clazz != null) {
                platformList.add("Yumi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.vungle.warren.Vungle");
            if (clazz != null) {
                platformList.add("Vungle");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.centrixlink.SDK.Centrixlink");
            if (clazz != null) {
                platformList.add("CentrixLink");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.uniplay.adsdk.VideoAd");
            if (clazz != null) {
                platformList.add("Uniplay");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("mobi.oneway.sdk.OnewaySdk");
            if (clazz != null) {
                platformList.add("Oneway");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.kuaiyou.video.AdViewVideoManager");
            if (clazz != null) {
                platformList.add("Adview");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.mintegral.msdk.MIntegralSDK");
            if (clazz != null) {
                platformList.add("Mobvista");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.lam.video.LamVideo");
            if (clazz != null) {
                platformList.add("Lmjoy");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.valretix.platform.video.ValretixVideo");
            if (clazz != null) {
                platformList.add("Valretix");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeAD");
            if (clazz != null) {
                platformList.add("GDT_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName("com.valretix.platform.videonative.ValretixNativeVideoPlatform");
            if (clazz != null) {
                platformList.add("Valretix_YS");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName("com.ksc.ad.sdk.KsyunAdSdk");
            if (clazz != null) {
                platformList.add("Kingsoft");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        try {
            Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTRewardVideoAd");
            if (clazz != null) {
                platformList.add("Toutiao");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.inmobi.ads.InMobiInterstitial");
            if (clazz != null) {
                platformList.add("Inmobi");
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        // These last three probes catch Exception, which also covers ClassNotFoundException, so a
        // missing class has the same outcome as above.
        try {
            Class<?> clazz = Class.forName("com.google.android.gms.ads.reward.RewardedVideoAd");
            if (clazz != null) {
                platformList.add("AdMob");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.unity3d.ads.UnityAds");
            if (clazz != null) {
                platformList.add("Unity");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class<?> clazz = Class.forName("com.apponboard.sdk.AppOnboard");
            if (clazz != null) {
                platformList.add("Apponboard");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!platformList.isEmpty()) {
            for (String s : platformList) {
                names.append(s).append(",");//添加分割符
            }
        }
        // With Vungle and Unity found, "Vungle,Unity," is trimmed to "Vungle,Unity"; with none
        // found the result is "". The string is only returned, and createAdPlatform does not use
        // it.
        String joinedNames = names.toString();
        if (!TextUtils.isEmpty(joinedNames)) {
            joinedNames = joinedNames.substring(0, joinedNames.length() - 1);
        }

        return joinedNames;
    }

    /**
     * Calls onResume on each stored adapter that implements ResumablePlatform and skips the
     * others. Only adapters that passed checkEnv and are still the latest for their name receive
     * the event.
     */
    public void onResume() {
        for (BaseVideoPlatform platform : platforms.values()
                ) {
            if (platform instanceof ResumablePlatform) {
                ((ResumablePlatform) platform).onResume();
            }
        }
    }

    /**
     * Same walk as onResume, forwarding onPause to ResumablePlatform adapters.
     */
    public void onPause() {
        for (BaseVideoPlatform platform : platforms.values()
                ) {
            if (platform instanceof ResumablePlatform) {
                ((ResumablePlatform) platform).onPause();
            }
        }
    }

    /**
     * Forwards onDestroy to stored adapters that implement DestroyablePlatform but keeps them in
     * the map, and keeps platformList, so getPlatform still returns them afterwards.
     */
    public void onDestroy() {
        for (BaseVideoPlatform platform : platforms.values()
                ) {
            if (platform instanceof DestroyablePlatform) {
                ((DestroyablePlatform) platform).onDestroy();
            }
        }
    }
}
