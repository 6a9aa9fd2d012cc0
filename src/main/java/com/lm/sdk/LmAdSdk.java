/*
 * Routes ad calls to whichever ad back end the server chose. adSdkInit stores the app key and
 * channel and asks the server for the SDK code, key and place-id map; when the code equals
 * Consts.HCM_CODE, it sets up Adx_Tool with a listener that passes each event on to the caller's
 * LmListener. The splash, banner and interstitial methods later read the stored SDK code from
 * shared preferences, so their branch depends on an init reply having been saved. Display and
 * click events also fire the tracker URLs that HttpManager saved.
 */
package com.lm.sdk;

import android.app.Activity;
import android.view.ViewGroup;

import com.lm.listener.HttpCallBackListener;
import com.lm.listener.LmListener;
import com.lm.sdk.http.HttpManager;
import com.lm.utils.SharePreferenceHelper;
import com.tencent.analytics.sdk.Adx_Tool;
import com.tencent.analytics.sdk.Listener;

import java.util.HashMap;

public class LmAdSdk {
	public static Listener mListener;
	/**
	 * Maps the caller's place id to an Adx_Tool space code; HttpManager.resolveData fills it from
	 * the reply's space list and adIntervalShow reads it.
	 */
	public static HashMap<Integer, String> mPlaceIdMap;

	public static void adSdkInit(final Activity activity , final LmListener listener  , String appKey , String channel){
		// The map has to exist before the request is sent, because resolveData only adds entries
		// to a non-null map; calling init again replaces it with a fresh empty map.
		mPlaceIdMap = new HashMap<Integer, String>();
		Consts.appKey = appKey;
		Consts.channel = channel;
		// Returns at once. A failed request reaches the listener as onAdInitFailed with the
		// failure text, while a successful one leaves init results to Adx_Tool's own callbacks.
		HttpManager.getInstance(activity).requestAdFromServer(new HttpCallBackListener() {
			
			@Override
			public void onRequestSuccess(String key, String sdkcode) {
				if(sdkcode.equals(Consts.JY_CODE))
				{
				}else if(sdkcode.equals(Consts.HCM_CODE)){
				    // The key handed to Adx_Tool is the sdk_key from the server reply, not the
				    // appKey argument.
				    Adx_Tool.setHmKey(activity, key, channel);
					Adx_Tool.adInit(activity, new Listener() {
						
						@Override
						public void onAdPresent(String msg) {
								listener.onAdPresent(msg);
								//上报开屏展示
								String trackers = SharePreferenceHelper.getInstance(activity).getValueByStringName("showStart");
								HttpManager.getInstance(activity).reportPlayStartEvent(trackers);
						}
						
						@Override
						public void onAdNoAd(String msg) {
								listener.onAdNoAd(msg);
						}
						
						@Override
						public void onAdInitSucessed(String msg) {
							listener.onAdInitSucessed(msg);
						}
						
						@Override
						public void onAdInitFailed(String msg) {
							listener.onAdInitFailed(msg);
						}
						
						@Override
						public void onAdFailed(String msg) {
							listener.onAdFailed(msg);
						}
						
						@Override
						public void onAdClosed(String msg) {
							listener.onAdClosed(msg);
						}
						
						@Override
						public void onAdClick(String msg) {
								listener.onAdClick(msg);
								// Click trackers go through the same split-and-send path as the
								// display trackers.
								String trackers_click = SharePreferenceHelper.getInstance(activity).getValueByStringName("pageClick");
								HttpManager.getInstance(activity).reportPlayStartEvent(trackers_click);
						}
					});
				}
			}

			@Override
			public void onRequestFial(String msg) {
				listener.onAdInitFailed(msg);
			}
		});
	}
	public static void showSplashAd(Activity activity , ViewGroup group , int placeid, final LmListener listener){
		String sdkCode = SharePreferenceHelper.getInstance(activity).getValueByStringName(Consts.SDK_CODE);
		if(sdkCode.equals(Consts.JY_CODE))
		{
		}else if(sdkCode.equals(Consts.HCM_CODE)){
			// Adds whatever splash view Adx_Tool holds after adSdkInit to the caller's container,
			// so the result depends on that earlier init.
			group.addView(Adx_Tool.ad_getSplashView());
		}
	}
	
	public static void adBannerAdd(final Activity activity , int placeid , final LmListener lmlistener ){
		String sdkCode = SharePreferenceHelper.getInstance(activity).getValueByStringName(Consts.SDK_CODE);
		if(sdkCode.equals(Consts.JY_CODE))
		{
		}else if(sdkCode.equals(Consts.HCM_CODE)){
			// Banner events are passed on and tracked the same way as in adSdkInit.
			Adx_Tool.adBannerAdd(activity,  0, new Listener() {
				
				@Override
				public void onAdPresent(String msg) {
					lmlistener.onAdPresent(msg);
					//上报开屏展示
					String trackers = SharePreferenceHelper.getInstance(activity).getValueByStringName("showStart");
					HttpManager.getInstance(activity).reportPlayStartEvent(trackers);

				}
				
				@Override
				public void onAdNoAd(String msg) {
					lmlistener.onAdNoAd(msg);
				}
				
				@Override
				public void onAdInitSucessed(String msg) {
					lmlistener.onAdInitSucessed(msg);
				}
				
				@Override
				public void onAdInitFailed(String msg) {
					lmlistener.onAdInitFailed(msg);

				}
				
				@Override
				public void onAdFailed(String msg) {
					lmlistener.onAdFailed(msg);

				}
				
				@Override
				public void onAdClosed(String msg) {
					lmlistener.onAdClosed(msg);

				}
				
				@Override
				public void onAdClick(String msg) {
					lmlistener.onAdClick(msg);

					String trackers_click = SharePreferenceHelper.getInstance(activity).getValueByStringName("pageClick");
					HttpManager.getInstance(activity).reportPlayStartEvent(trackers_click);
				}
			});
		}
	}
	
	public static void adBannerRemove(Activity activity ){
		String sdkCode = SharePreferenceHelper.getInstance(activity).getValueByStringName(Consts.SDK_CODE);
		if(sdkCode.equals(Consts.JY_CODE))
		{
		}else if(sdkCode.equals(Consts.HCM_CODE)){
			Adx_Tool.adBannerRemove(activity);
		}
	}
	
	public static void adIntervalShow(Activity activity , int placeid ){
		String sdkCode = SharePreferenceHelper.getInstance(activity).getValueByStringName(Consts.SDK_CODE);
		if(sdkCode.equals(Consts.JY_CODE))
		{
		}else if(sdkCode.equals(Consts.HCM_CODE)){
			try {
				// Turns the caller's place id into the server's space code; for example, a reply
				// entry with space_id 3 and spacecode "7" makes placeid 3 show Adx_Tool slot 7.
				HashMap<Integer, String> map = LmAdSdk.getmPlaceIdMap(); 
				String placecode = "";
				if(map.containsKey(placeid))
				{
					placecode = map.get(placeid);
				}else{
					placecode = "";
				}
				// An unmapped place id leaves placecode empty, so Integer.valueOf throws
				// NumberFormatException; the catch prints it and nothing is shown, and a null map
				// ends the same way.
				Adx_Tool.adIntervalShow(activity, Integer.valueOf(placecode));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static void adIntervalInit(Activity activity , int placeid , final LmListener listener ){
		String sdkCode = SharePreferenceHelper.getInstance(activity).getValueByStringName(Consts.SDK_CODE);
		if(sdkCode.equals(Consts.JY_CODE))
		{
		}else if(sdkCode.equals(Consts.HCM_CODE)){
			// Sets up the interstitial with the same listener; adIntervalShow displays it later by
			// place id.
			Adx_Tool.adIntervalInit(activity, new Listener() {
				
				@Override
				public void onAdPresent(String msg) {
					listener.onAdPresent(msg);
					//上报开屏展示
					String trackers = SharePreferenceHelper.getInstance(activity).getValueByStringName("showStart");
					HttpManager.getInstance(activity).reportPlayStartEvent(trackers);
					
				}
				
				@Override
				public void onAdNoAd(String msg) {
					listener.onAdNoAd(msg);

				}
				
				@Override
				public void onAdInitSucessed(String msg) {
					listener.onAdInitSucessed(msg);
				}
				
				@Override
				public void onAdInitFailed(String msg) {
					listener.onAdInitFailed(msg);
				}
				
				@Override
				public void onAdFailed(String msg) {
					listener.onAdFailed(msg);
				}
				
				@Override
				public void onAdClosed(String msg) {
					listener.onAdClosed(msg);
				}
				
				@Override
				public void onAdClick(String msg) {
					listener.onAdClick(msg);
					String trackers_click = SharePreferenceHelper.getInstance(activity).getValueByStringName("pageClick");
					HttpManager.getInstance(activity).reportPlayStartEvent(trackers_click);
				}
			});
		}
	}
	
	public static HashMap<Integer, String> getmPlaceIdMap() {
		return mPlaceIdMap;
	}
	public static void setmPlaceIdMap(HashMap<Integer, String> mPlaceIdMap) {
		LmAdSdk.mPlaceIdMap = mPlaceIdMap;
	}
	
	
}
