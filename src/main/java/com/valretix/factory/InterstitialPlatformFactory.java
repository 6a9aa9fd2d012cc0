/*
 * Builds interstitial ad adapters for third-party channel names and keeps them in static caches.
 * createPlatform first makes sure judgeThirdPartyPlatform has probed which SDK classes load. It
 * then creates an adapter only for a name the probe found, reusing one shared instance for some
 * channels through interstitialCache. Each result is also stored in platformCache under the code
 * position ID joined to the channel name, and getPlatform reads it back with that same joined key.
 * All state is static and shared by every caller; onDestroy empties the three collections, so the
 * next createPlatform probes again.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.platform.interstitial.AdMobInterstitialPlatform;
import com.valretix.platform.interstitial.AdviewInterstitialPlatform;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.platform.interstitial.GdtInterstitialPlatform;
import com.valretix.platform.interstitial.InmobiInterstitialAdapter;
import com.valretix.platform.interstitial.LmjoyInterstitialAdapter;
import com.valretix.platform.interstitial.MobvistaInterstitial;
import com.valretix.platform.interstitial.ToutiaoInterstitial;
import com.valretix.platform.interstitial.UniplayInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;
import com.valretix.platform.interstitial.ValretixInterstitialAdapter;
import com.valretix.platform.interstitialnative.GdtNativeInterstitialPlatform;
import com.valretix.platform.interstitialnative.ValretixNativeInterstitialPlatform;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工厂方法模式应用
 * 根据不同的第三方创建对应的插屏实例
 */

public class InterstitialPlatformFactory {

	// 可用的插屏渠道ID列表
	private static ArrayList<String> availablePlatforms = new ArrayList<String>();

	/**
	 * 渠道名称 -- 插屏广告实体类
	 * 部分渠道只保留一个实例，尽量复用
	 */
	private static HashMap<String, BaseInterstitialAdapter> interstitialCache = new HashMap<String, BaseInterstitialAdapter>();

	/**
	 * 代码位ID+渠道名称 -- 插屏广告实体类
	 */
	private static HashMap<String, BaseInterstitialAdapter> platformCache = new HashMap<String, BaseInterstitialAdapter>();

	/**
	 * 获取已缓存的第三方插屏实例
	 * @param key 缓存key前缀
	 * @param platformName 渠道名称
	 * @return 插屏实例基类
	 */
	public static BaseInterstitialAdapter getPlatform(String key,String platformName) {
		// Both parts must be non-empty; otherwise, or when nothing was stored under the joined
		// key, the result is null. The key is plain concatenation with no separator, matching what
		// createPlatform writes, so code position "1001" with "GDT" looks up "1001GDT".
		if(!TextUtils.isEmpty(key) && !TextUtils.isEmpty(platformName)){
			return platformCache.containsKey(key+platformName) ? platformCache.get(key+platformName) : null;
		}
		return null;
	}

	/**
	 * 根据渠道名称创建对应的插屏实例
	 * @param pid 代码位ID
	 * @param platformName 渠道名称
	 * @return 渠道的插屏实例
	 */
	public static BaseInterstitialAdapter createPlatform(String pid,String platformName) {
		// Stays null when the name matches no branch or its SDK was not found by the probe, and in
		// that case nothing is added to platformCache either.
		BaseInterstitialAdapter adapter = null;

		// 确认SDK渠道是否可用
		if(availablePlatforms.isEmpty()) {
			// Runs the class probe lazily on first use and again after onDestroy. When no SDK is
			// present the list stays empty, so every call repeats the probe.
			judgeThirdPartyPlatform();
		}

		if("GDT".equals(platformName)) {
			if(availablePlatforms.contains("GDT")) {
				adapter = new GdtInterstitialPlatform();
			}
		} else if("Inmobi".equals(platformName)) {
			if(availablePlatforms.contains("Inmobi")) {
				adapter = new InmobiInterstitialAdapter();
			}
		} else if("Adview".equals(platformName)) {
			if(availablePlatforms.contains("Adview")) {
				// Adview, Yumi, Uniplay, Mobvista, Valretix and Valretix_YS share one instance across
				// all code positions through interstitialCache. The other channels get a new
				// adapter on every call.
				if (!interstitialCache.containsKey("Adview")) {
					adapter = new AdviewInterstitialPlatform();
					interstitialCache.put("Adview", adapter);
				} else {
					adapter = interstitialCache.get("Adview");
				}
			}
		} else if("Yumi".equals(platformName)) {
			if(availablePlatforms.contains("Yumi")) {
				if (!interstitialCache.containsKey("Yumi")) {
					adapter = new YumiInterstitial();
					interstitialCache.put("Yumi", adapter);
				} else {
					adapter = interstitialCache.get("Yumi");
				}
			}
		} else if("Uniplay".equals(platformName)) {
			if(availablePlatforms.contains("Uniplay")) {
				if (!interstitialCache.containsKey("Uniplay")) {
					adapter = new UniplayInterstitial();
					interstitialCache.put("Uniplay", adapter);
				} else {
					adapter = interstitialCache.get("Uniplay");
				}
			}
		} else if("Mobvista".equals(platformName)) {
			if(availablePlatforms.contains("Mobvista")) {
				if (!interstitialCache.containsKey("Mobvista")) {
					adapter = new MobvistaInterstitial();
					interstitialCache.put("Mobvista", adapter);
				} else {
					adapter = interstitialCache.get("Mobvista");
				}
			}
		} else if("Valretix".equals(platformName)) {
			if(availablePlatforms.contains("Valretix")) {
				// 自家插屏,缓存单一实例
				if (!interstitialCache.containsKey("Valretix")) {
					adapter = new ValretixInterstitialAdapter();
					interstitialCache.put("Valretix", adapter);
				} else {
					adapter = interstitialCache.get("Valretix");
				}
			}
		} else if("Toutiao".equals(platformName)) {
			if(availablePlatforms.contains("Toutiao")) {
				adapter = new ToutiaoInterstitial();
			}
		}else if("Valretix_YS".equals(platformName)) {
			if(availablePlatforms.contains("Valretix_YS")) {
				// 自家原生,缓存单一实例
				if (!interstitialCache.containsKey("Valretix_YS")) {
					adapter = new ValretixNativeInterstitialPlatform();
					interstitialCache.put("Valretix_YS", adapter);
				} else {
					adapter = interstitialCache.get("Valretix_YS");
				}
			}
		}else if("GDT_YS".equals(platformName)) {
			if(availablePlatforms.contains("GDT_YS")) {
				adapter = new GdtNativeInterstitialPlatform();
			}
		}else if("AdMob".equals(platformName)) {
			if(availablePlatforms.contains("AdMob")) {
				adapter = new AdMobInterstitialPlatform();
			}
		}else if("Lmjoy".equals(platformName)) {
			if(availablePlatforms.contains("Lmjoy")) {
				adapter = new LmjoyInterstitialAdapter();
			}
		}

		//adapter 创建非 null，加入缓存
		if(availablePlatforms.contains(platformName) && !platformCache.containsKey(pid+platformName)){
			// Every name the probe can add has a branch above, so adapter is not null whenever
			// this put runs. Only the first adapter stored for a pid+name key is kept: for a
			// channel built fresh on each call, a second call with the same pid returns a new
			// adapter, while platformCache and getPlatform keep the earlier one.
			platformCache.put(pid+platformName,adapter);
		}
		return adapter;
	}

	private static String platformNames;

	/**
	 * 判断接入的是哪些第三方平台SDK
	 * @return 可用渠道名称，用,分割
	 */
	public static String judgeThirdPartyPlatform() {
		// Each probe asks Class.forName for one class from the channel's SDK. A class that loads
		// adds the channel name, while a ClassNotFoundException only prints its stack trace and
		// leaves the name out. Names go in the fixed order of the probes below, which is also
		// their order in the returned string.
		StringBuilder names = new StringBuilder("");
		// Clearing first means a repeated call rebuilds the list instead of adding duplicate
		// names.
		if(!availablePlatforms.isEmpty()) {
			availablePlatforms.clear();
		}
		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.interstitial.InterstitialAD");
			if (clazz != null) {
				availablePlatforms.add("GDT");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.kuaiyou.adbid.AdInstlBIDView");
			if (clazz != null) {
				availablePlatforms.add("Adview");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.zenrimex.android.sdk.ads.publish.f");
			if (clazz != null) {
				availablePlatforms.add("Yumi");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.inmobi.ads.InMobiInterstitial");
			if (clazz != null) {
				availablePlatforms.add("Inmobi");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.uniplay.adsdk.InterstitialAd");
			if (clazz != null) {
				availablePlatforms.add("Uniplay");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.mintegral.msdk.MIntegralSDK");
			if (clazz != null) {
				availablePlatforms.add("Mobvista");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.valretix.platform.interstitial.ValretixInterstitialAdapter");
			if (clazz != null) {
				availablePlatforms.add("Valretix");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTInteractionAd");
			if (clazz != null) {
				availablePlatforms.add("Toutiao");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.valretix.platform.interstitialnative.ValretixNativeInterstitialPlatform");
			if (clazz != null) {
				availablePlatforms.add("Valretix_YS");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeAD");
			if (clazz != null) {
				availablePlatforms.add("GDT_YS");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.google.android.gms.ads.InterstitialAd");
			if (clazz != null) {
				availablePlatforms.add("AdMob");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.lm.sdk.LmAdSdk");
			if (clazz != null) {
				availablePlatforms.add("Lmjoy");
			}
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		// With GDT and AdMob found, the loop builds "GDT,AdMob," and the trim below leaves
		// "GDT,AdMob"; with none found the result is the empty string.
		if(!availablePlatforms.isEmpty() && availablePlatforms.size() > 0) {
			for(String s : availablePlatforms) {
				names.append(s).append(",");
			}
		}
		// The joined names are kept in the static platformNames as well as returned; onDestroy
		// does not reset this field.
		platformNames = names.toString();
		if(!TextUtils.isEmpty(platformNames)) {
			platformNames = platformNames.substring(0, platformNames.length()-1);
		}
		return platformNames;
	}

	/**
	 * Drops all cached adapters, including the shared ones, along with the probe result, so later
	 * calls create new adapters. Adapters are only removed from the maps; no method is called on
	 * them here.
	 */
	public static void onDestroy() {
		availablePlatforms.clear();
		interstitialCache.clear();
		platformCache.clear();
	}
}
