/*
 * Drives an interstitial SDK entirely through reflection. preload confirms CLASS_NAME loads and
 * stores the ids. On the UI thread it constructs the ad object once, registers a YumiEventListener
 * that is handed this adapter, and requests a load. show invokes showInterstitial(false) on the
 * caller's thread whenever an ad object exists, and onDestroy invokes the SDK's destroy method.
 * This class sets statusCode only to 1 and 4; it is public, and getOurBlockId exposes the latest
 * block id.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class YumiInterstitial extends BaseInterstitialAdapter {
	/**
	 * DSP name
	 */
	public static final String NAME = "Yumi";
	
	/**
	 * DSP version
	 */
	public static final String VERSION = "3.0.2.1";
	
	/**
	 * Log Tag
	 */
	private static final String TAG = "ValretixAds_YumiInterstitial";
	
	/**
	 * Class name
	 */
	public static final String CLASS_NAME = "com.zenrimex.android.sdk.ads.publish.f";

	/**
	 * Yumi ad instance
	 */
	private Object yumiAd;

	private Context context = null;
	/**
	 * Assigned before yumiAd in preload, so a non-null yumiAd means adClass is already loaded.
	 */
	private Class<?> adClass = null;
	private Class<?> listenerClass = null;
	/**
	 * Created at most once per adapter, capturing the callback and activity of the call that
	 * created it.
	 */
	private YumiEventListener eventListener = null;
	private AdStatusListener listener;
	public int statusCode = 0;
	public String mOurBlockId = "";
	private String placementId = "";

	@Override
	public void preload(final Activity activity, String placementId, String appId, String appSecret, String blockId, final AdStatusListener callback) {
		try {
            Class<?> yumiAdclass = Class.forName(CLASS_NAME);
            if(null == yumiAdclass){
            	return;
            }
        } catch (Exception e1) {
            e1.printStackTrace();
            return;
        }
		listener = callback;
		context = activity.getApplicationContext();
		if (!TextUtils.isEmpty(placementId)) {
			this.placementId = placementId;
		}
		if (!TextUtils.isEmpty(blockId)) {
			this.mOurBlockId = blockId;
		}
		Logger.i(TAG, "Yumi prelaod: "+placementId + " " + blockId);
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					// Only the first successful construction loads. yumiAd is assigned before the
					// listener and request steps, so later preloads only log, even if one of those
					// steps threw.
					if(null != yumiAd){
						Logger.w(TAG,"auto mode just load once");
					}else{
						AdReporter.ReportEvent event = new AdReporter.ReportEvent()
								.setEventType(AdReporter.EventType.CACHE_START)
								.setDspId(NAME)
								.setDspVersion(VERSION);
						AdReporter.getInstance().reportInterstitial(event);

						adClass = Class.forName(CLASS_NAME);
						// Looked up by the exact parameter types Activity, String and boolean, and
						// called with true as the third argument.
						Constructor<?> constructor = adClass.getConstructor(new Class[]{Activity.class, String.class, boolean.class});
						yumiAd = constructor.newInstance(new Object[]{activity, YumiInterstitial.this.placementId, true});

						listenerClass = Class.forName("com.zenrimex.android.sdk.ads.publish.b.b");
						if (eventListener == null) {
							eventListener = new YumiEventListener(context, activity, listener, YumiInterstitial.this);
						}

						Method interstitialEventListenerMethod = adClass.getDeclaredMethod("setInterstitialEventListener", listenerClass);
						interstitialEventListenerMethod.invoke(yumiAd, eventListener);

						// statusCode is set to 1 before the request. Any reflective failure in
						// this block sets it to 4 and reaches the callback as a failed load.
						statusCode = 1;
						Method method = adClass.getDeclaredMethod("requestYumiInterstitial");
						method.invoke(yumiAd);
					}
				} catch (Exception e) {
					statusCode = 4;
					e.printStackTrace();
					if (listener != null) {
						listener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, e.toString());
					}
				}
			}
		});
	}

	/**
	 * Runs on the caller's thread with no status check. If an ad object exists and the activity is
	 * not finishing, it reports SDK_SHOW and invokes showInterstitial(false). Exceptions other
	 * than the three reflective ones caught below reach the caller.
	 */
	@Override
	public void show(Activity activity, String thirdBlockId, String blockId) {
		Logger.i(TAG, "Yumi show: " + blockId);
		if (!TextUtils.isEmpty(blockId)) {
			this.mOurBlockId = blockId;
		}
		try {
			if (!activity.isFinishing()) {
				if (null != yumiAd) {
					AdReporter.ReportEvent event = new AdReporter.ReportEvent()
							.setEventType(AdReporter.EventType.SDK_SHOW)
							.setDspId(NAME)
							.setDspVersion(VERSION)
							.setBlockId(mOurBlockId);
					AdReporter.getInstance().reportInterstitial(event);
					Method method = adClass.getDeclaredMethod("showInterstitial", boolean.class);
					method.invoke(yumiAd, false);
				}
			} else {
				Logger.e(TAG, "ERROR：activity has been destory!!!");
			}
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

	@Override
	public int getStatusCode(String placementId) {
		Logger.i(TAG, "Yumi getStatusCode: " + statusCode);
		return statusCode;
	}

	/**
	 * Latest non-empty block id given to preload or show.
	 */
	public String getOurBlockId() {
		return mOurBlockId;
	}

	/**
	 * Looks up the no-argument method by that exact name among the methods declared on adClass
	 * itself, then invokes it; yumiAd is left set afterwards.
	 */
	public void onDestroy() {
		if (null == yumiAd || null == adClass) {
			return;
		}
		try {
			Method destroyMethod = adClass.getDeclaredMethod("onDestory");
			destroyMethod.invoke(yumiAd);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}

}
