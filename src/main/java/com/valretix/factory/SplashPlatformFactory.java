/*
 * Holds one splash ad instance per third-party channel whose SDK is on the classpath.
 * judgeThirdPartySplashPlatform must run first: it probes each SDK class, creates the matching
 * splash object in splashPlatforms and builds the comma-separated adList. createPlatform and
 * getPlatform only look instances up by channel name and never construct one, so before the probe
 * both return null.
 */
package com.valretix.factory;

import android.text.TextUtils;

import com.valretix.common.utils.Logger;
import com.valretix.platform.splash.AdviewSplash;
import com.valretix.platform.splash.BaseSplash;
import com.valretix.platform.splash.CentrixLinkSplash;
import com.valretix.platform.splash.GdtSplash;
import com.valretix.platform.splash.InmobiSplash;
import com.valretix.platform.splash.ToutiaoSplash;
import com.valretix.platform.splash.ValretixSplash;
import com.valretix.platform.splash2.GdtYsSplashAd;
import com.valretix.platform.splash2.ValretixYsSplashAd;

import java.util.HashMap;

public class SplashPlatformFactory {

	private final static String TAG = "ValretixAds_SplashFactory";
	private static HashMap<String , BaseSplash> splashPlatforms = new HashMap<>();
	private static String adList = "";
	
	/**
	 * Returns the instance registered under the name. It logs a warning and returns null when the
	 * map is empty, which covers the probe not having run or having found no SDK, and also when
	 * the name is empty. An unknown name returns null without logging.
	 */
	public static BaseSplash createPlatform(String thirdPartyName) {
		BaseSplash baseSplash = null;
		if (splashPlatforms.size() < 1) {
			Logger.w(TAG, "thirdParty hashmap error!!!");
		}else if (TextUtils.isEmpty(thirdPartyName)) {
			Logger.w(TAG, "thirdPartyName error!!!");
		}else if(splashPlatforms.containsKey(thirdPartyName)) {
			baseSplash = splashPlatforms.get(thirdPartyName);
		}
		return baseSplash;
    }

	/**
	 * 按渠道名称取已创建的开屏实例
	 * @param thirdPartyName 渠道名称
	 * @return 开屏实例，没有则为 null
	 */
	public static BaseSplash getPlatform(String thirdPartyName){
		// Unlike createPlatform, this neither logs nor checks for an empty name; an absent name,
		// null included, gives null.
		return splashPlatforms.containsKey(thirdPartyName)?splashPlatforms.get(thirdPartyName):null;
	}

	public static String getAdList() {
		return adList;
	}

	/**
	 * Each repeat call builds fresh instances that replace the earlier ones in the map and
	 * rewrites adList; entries are never removed.
	 */
	public static void judgeThirdPartySplashPlatform() {
		StringBuilder names = new StringBuilder();
		try {
			Class<?> clazz = Class.forName("com.qq.e.ads.splash.SplashAD");
			if (clazz != null) {
				names.append("GDT").append(",");
			}
			// The put follows Class.forName in the same try, so the instance is created only when
			// the class loaded. A missing class jumps to the catch and skips both the name and the
			// instance.
			splashPlatforms.put("GDT", new GdtSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		
		try {
			Class<?> clazz = Class.forName("com.kuaiyou.adbid.AdSpreadBIDView");
			if (clazz != null) {
				names.append("Adview").append(",");
			}
			splashPlatforms.put("Adview", new AdviewSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Class<?> clazz = Class.forName("com.inmobi.ads.InMobiNative");
			if (clazz != null) {
				names.append("Inmobi").append(",");
			}
			splashPlatforms.put("Inmobi", new InmobiSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Class<?> clazz = Class.forName("com.centrixlink.SDK.Centrixlink");
			if (clazz != null) {
				names.append("CentrixLink").append(",");
			}
			splashPlatforms.put("CentrixLink", new CentrixLinkSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Class<?> clazz = Class.forName("com.valretix.platform.splash.ValretixSplash");
			if (clazz != null) {
				names.append("Valretix").append(",");
			}
			splashPlatforms.put("Valretix", new ValretixSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			Class<?> clazz = Class.forName("com.valretix.platform.splash2.ValretixYsSplashAd");
			if (clazz != null) {
				names.append("Valretix_YS").append(",");
			}
			splashPlatforms.put("Valretix_YS", new ValretixYsSplashAd());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			// GDT_YS is detected through the GDT native class rather than the splash class used
			// for GDT.
			Class<?> clazz = Class.forName("com.qq.e.ads.nativ.NativeAD");
			if (clazz != null) {
				names.append("GDT_YS").append(",");
			}
			splashPlatforms.put("GDT_YS", new GdtYsSplashAd());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}

		try {
			Class<?> clazz = Class.forName("com.bytedance.sdk.openadsdk.TTAdManager");
			if (clazz != null) {
				names.append("Toutiao").append(",");
			}
			splashPlatforms.put("Toutiao", new ToutiaoSplash());
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		adList = names.toString();
		// Trims the trailing comma, so "GDT,Valretix," becomes "GDT,Valretix".
		if(!TextUtils.isEmpty(adList)) {
			adList = adList.substring(0, adList.length()-1);
		}
	}
}
