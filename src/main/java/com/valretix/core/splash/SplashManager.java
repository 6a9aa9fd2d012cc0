/*
 * Runs a splash ad request as a process-wide singleton. init empties or creates the cache folder,
 * adds a full-size container to the caller's view, and starts the config sync. The cached config
 * is read first. A 3-second timer and the remote request then race to set configSyncDone, and
 * whichever sets it first decides the outcome while the others are ignored. The chosen config goes
 * to a lazily built SplashMediationStrategy, whose events arrive through splashListener and are
 * passed to the caller's listener only while the activity is alive.
 */
package com.valretix.core.splash;

import android.app.Activity;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.AdReporter.ReportEvent;
import com.valretix.adutil.http.ConfigRequestListener;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.SdkContext;
import com.valretix.core.config.ConfigManager;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Splash Ad mediation manager.
 */
public final class SplashManager {

	private static final String TAG = SplashManager.class.getSimpleName();

	/**
	 * 3 seconds; the remote config must arrive within this window or the cached config is used
	 * instead.
	 */
	public static final long MAX_TIME_LOAD_CONFIG = 3*1000;

	/**
	 * Never reset by init, so reportSplashOnce sends at most one event for the life of the
	 * singleton.
	 */
	private boolean reported;

	private String blockId;
	/**
	 * Held weakly so the singleton does not keep a finished activity alive; every use checks for
	 * null or goes through isActivityAlive.
	 */
	private WeakReference<Activity> activityRef;
	private ViewGroup adContainer;
	private ViewGroup splashContainer;

	private MediationStrategy adHandler;
	private SplashAdListener splashListener;
	private IValretixAdsListener adsListener;

	/**
	 * The first onAdsDismissed callback is only recorded, later ones are forwarded.
	 */
	private boolean firstDismissHandled;

	/**
	 * First-wins flag shared by the cached config, the sync timer and the remote callbacks. The
	 * first to set it handles the config, and later results are discarded.
	 */
	private boolean configSyncDone = false;

	private CountDownTimer timeoutTimer;

	/**
	 * The holder class is loaded on the first call, so the instance is created lazily, and Java
	 * class initialization makes that creation thread-safe.
	 */
	public static SplashManager get(){
		return InstanceHolder.instance;
	}

	private static class InstanceHolder{
		static final SplashManager instance = new SplashManager();
	}

	/**
	 * The singleton is reused between calls, so init resets the sync flag and the strategy;
	 * otherwise a second call would find configSyncDone still set and drop every config.
	 */
	public void init(Activity activity, ViewGroup splashContainer, String blockId,
					 IValretixAdsListener listener) {
		bindActivity(activity);

		this.splashContainer = splashContainer;
		this.blockId = blockId;
		// A new init starts a new sync, with a strategy bound to this activity and container.
		configSyncDone = false;
		adHandler = null;

		adsListener = listener;
		createSplashListener();

		// A cache folder that cannot be prepared fails init before any view is added or any
		// request is made.
		if (prepareCacheDir()) {
			addContainerView();
			requestRemoteConfig();
			reportSplashOnce();
		} else {
			String errorMsg = "Splash file path have error " +
					"because it may has not WRITE_EXTERNAL_STORAGE permission.";
			Logger.e(TAG, errorMsg);
			if (listener != null) {
				listener.onAdsFailure(blockId, ValretixAdsError.INITIALIZE_FAILED, errorMsg);
			}
		}
	}

	/**
	 * Clears the previous reference before replacing it, so the old activity is no longer
	 * reachable through it.
	 */
	private void bindActivity(Activity act) {
		if (activityRef != null) {
			activityRef.clear();
		}
		activityRef = new WeakReference<Activity>(act);
	}

	private void createSplashListener() {
		splashListener = new SplashAdListener() {

			@Override
			public void onAdsReady(String blockId) {
				// noop to discard
			}

			@Override
			public void onAdsPresent(String blockId) {
				if (adsListener != null) {
					adsListener.onAdsPresent(blockId);
				}
			}

			@Override
			public void onAdsClick(String blockId) {
				if (adsListener != null) {
					adsListener.onAdsClick(blockId);
				}
			}

			@Override
			public void onAdSkip(long userTime) {
				// A skip is forwarded as a dismiss with the SKIPPED state.
				if (adsListener != null) {
					// A skip is reported to the caller as a dismiss, even though the strategy also
					// sends its own dismiss event.
					adsListener.onAdsDismissed(blockId, ValretixAds.FinishState.SKIPPED);
				}
			}

			@Override
			public void onAdsDismissed(String blockId, ValretixAds.FinishState reason) {
				if (firstDismissHandled) {
					if (isActivityAlive() && adsListener != null) {
						// Whatever reason the strategy gives, every dismiss passed on after the
						// first one carries COMPLETED.
						adsListener.onAdsDismissed(SplashManager.this.blockId, ValretixAds.FinishState.COMPLETED);
					}
				} else {
					firstDismissHandled = true;
				}
			}

			@Override
			public void onAdsFailure(String blockId, ValretixAdsError error, String errorMsg) {
				// Failures are dropped once the activity is gone, finishing or destroyed, so the
				// caller is not called back on a dead screen.
				if (isActivityAlive() && adsListener != null) {
					adsListener.onAdsFailure(SplashManager.this.blockId, error, errorMsg);
				}
			}
		};
	}

	private void reportSplashOnce() {
		if (!reported) {
			reportSplashEvent("", blockId);
			reported = true;
		}
	}

	private void reportSplashEvent(String type, String blockId) {
		ReportEvent event = new ReportEvent()
				.setBlockId(blockId)
				.setEventType(type);
		AdReporter.getInstance().reportSplash(event);
	}

	/**
	 * Creates the splash cache directory, or deletes its files if it already exists.
	 * @return Is successful.
	 */
	private static boolean prepareCacheDir() {
		// When the folder is new, the result of mkdirs is returned. When it exists, its top-level
		// entries are deleted one by one and the result is always true. Any exception makes the
		// method return false.
		try {
			File folder = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
			boolean success = true;
			if (!folder.exists()) {
				success = folder.mkdirs();
			} else {
				File[] files = folder.listFiles();
				if (files != null) {
					for (File file : files) {
						if (file.exists()) {
							file.delete();
						}
					}
				}
			}
			return success;
		} catch (Exception e) {
			String errorMsg = "Failed to create splash AD cache directory. errorMsg=" + e;
			Logger.e(TAG, errorMsg);
		}
		return false;
	}

	private boolean isActivityAlive() {
		// isDestroyed is only checked from API level 17, where it exists; on older devices a live,
		// non-finishing reference is enough.
		return (activityRef != null && activityRef.get() != null)
				&& !activityRef.get().isFinishing()
				&& (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1
				|| !activityRef.get().isDestroyed());
	}

	private void addContainerView() {
		Activity activity = activityRef.get();
		if (activity != null && !activity.isFinishing()) {
			// A transparent RelativeLayout sized to fill splashContainer; the strategy draws into
			// it. When the activity is gone it is never created, and adContainer keeps its earlier
			// value.
			adContainer = new RelativeLayout(activity);
			adContainer.setBackgroundColor(0);
			ViewGroup.LayoutParams contentParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			splashContainer.addView(adContainer, contentParams);
		}
	}

	private void loadLocalConfig() {
		LocalStorage.getInstance(SdkContext.sApplicationContext, "");
		String splashJson  = LocalStorage.getString("splash_data");

		if (TextUtils.isEmpty(splashJson)) {
			String errorMsg = "There was no splash config can be used.";
			Logger.w(TAG, errorMsg);
			// On the first read, before the sync, configSyncDone is false, so a missing cache
			// stays silent and the remote request or timer decides. After the timeout the same
			// case is reported.
			if (splashListener != null && configSyncDone) {
				splashListener.onAdsFailure(blockId,
						ValretixAdsError.SPLASH_CONFIG_ERROR, errorMsg);
			}
		} else {
			String globalJson = LocalStorage.getString("splash_global_config");
			try {
				long lastUpdateTimestamp =
						LocalStorage.getLong("lastUpdateTimestamp");
				// Defaults to 30 minutes, which is 1,800,000 ms, unless the cached global config
				// gives its own lifecycle.
				long lifeCycle = 30 * 60 * 1000;
				if (!TextUtils.isEmpty(globalJson)) {
					GlobalConfig gc = new GlobalConfig();
					gc.decode(new JSONObject(globalJson));
					lifeCycle = gc.getLifeCycle();
				}

				long overTime = System.currentTimeMillis() - lastUpdateTimestamp;
				Logger.d(TAG, "overTime-->" + overTime);
				Logger.d(TAG, "lastUpdateTimestamp-->" + lastUpdateTimestamp);
				// A stored timestamp of 0 counts as fresh. Otherwise a config saved 40 minutes
				// ago, with the default lifecycle, is 2,400,000 ms old, which exceeds 1,800,000,
				// so it is stale and is not shown.
				if (lastUpdateTimestamp != 0 && overTime > lifeCycle) {
					String errorMsg = "It need sync config because the config over lifecycle.";
					Logger.w(TAG, errorMsg);
					if (splashListener != null && configSyncDone) {
						splashListener.onAdsFailure(blockId,
								ValretixAdsError.SPLASH_CONFIG_TIMEOUT, errorMsg);
					}
				} else {
					// The cached config is taken, so a later remote result or timeout is dropped.
					configSyncDone = true;
					showFromConfig(splashJson);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				if (splashListener != null) {
					splashListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
							"Splash config parse error.");
				}
			}
		}

	}

	private void showFromConfig(String data) {
		try {
			// The strategy is built on first use with the current activity, container, app key and
			// block id. A later remote success reuses it instead of building another.
			if (adHandler == null) {
				adHandler = new SplashMediationStrategy(activityRef.get(), adContainer,
						SdkContext.sAppKey, blockId, splashListener);
			}
			if (!TextUtils.isEmpty(data)) {
				JSONObject jsonObject = new JSONObject(data);
				adHandler.parseData(HttpHelper.parseMediationConfig(jsonObject));
				// The strategy picks what to show from the data just parsed, so null is passed
				// here.
				adHandler.chosePlatformAndShow(null);
			} else {
				String errorMsg = "The splash ads config is empty or null.";
				Logger.w(TAG, errorMsg);
				if (splashListener != null) {
					splashListener.onAdsFailure(blockId,
							ValretixAdsError.SPLASH_CONFIG_ERROR, errorMsg);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the local config, then syncs the config from the server.
	 */
	private void requestRemoteConfig() {
		ConfigManager.getInstance().createConfigManager(4, blockId);
		// The cache is read before the timer and the request start. A fresh cached config sets
		// configSyncDone and shows at once, and both later results are then dropped.
		loadLocalConfig();
		startSyncTimeout();
		reportSplashEvent("", blockId);

		final long syncStart = System.currentTimeMillis();
		HttpHelper.getInstance().getConfig(2, 4, SdkContext.sAppKey,
				blockId, null, new ConfigRequestListener() {

			@Override
			public void onRequestStart() {

			}

			@Override
			public void onRequestSuccess(int type, Map<String, Object> data) {
				// The remote result is used only if neither the cache nor the timer has already
				// claimed the sync.
				if (!configSyncDone) {
					configSyncDone = true;
					long syncEnd = System.currentTimeMillis();
					Logger.v(TAG, "sync config time-->" + (syncEnd - syncStart));
					if (data != null && !data.isEmpty()) {

						if (adHandler == null) {
							adHandler = new SplashMediationStrategy(activityRef.get(), adContainer,
									SdkContext.sAppKey, blockId, splashListener);
						}
						adHandler.parseData(data);
						adHandler.chosePlatformAndShow(null);
					} else {
						if (splashListener != null) {
							splashListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
									"Splash config request returned empty.");
						}
					}
				} else {
					String errorMsg =
							"Sync config success, timeout, the result is discarded.";
					Logger.w(TAG, errorMsg);
				}
			}

			@Override
			public void onRequestFailed(int type, ValretixAdsError error) {
				// Once the timeout or the cache has taken a config, the failure is dropped.
				if (configSyncDone) {
					return;
				}
				configSyncDone = true;
				if (splashListener != null) {
					splashListener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR,
							"Http onRequestFailed");
				}
			}
		});
	}

	private void startSyncTimeout() {
		if (timeoutTimer != null) {
			timeoutTimer.cancel();
		}
		final long startTime = System.currentTimeMillis();
		// Fires once after 3000 ms; the one-second ticks do nothing.
		timeoutTimer = new CountDownTimer(MAX_TIME_LOAD_CONFIG, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				long endTime = System.currentTimeMillis();
				Logger.v("Sync config duration time is " + (endTime - startTime));
				// On timeout the cache is read again, this time with configSyncDone set. A missing
				// or stale cache is now reported to the caller instead of staying silent.
				if (!configSyncDone) {
					configSyncDone = true;
					String errorMsg = "Sync config timeout! Read the config from local cache.";
					Logger.v(TAG, errorMsg);
					loadLocalConfig();
				}
			}
		};
		timeoutTimer.start();
	}
}
