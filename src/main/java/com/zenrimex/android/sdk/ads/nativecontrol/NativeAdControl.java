/*
 * Drives native feed ad loading for one yumiID: requestAd binds an event service, and its
 * connection loads a locally saved config and fetches a fresh one. Each applied config becomes a
 * ProviderQueue. A round polls providers one at a time through loadLayer, and each provider's load
 * or failure posts message 1282 so the handler tries the next one. The round ends when the ad list
 * reaches feedsAdNumber or the queue runs out. Outcomes go to the LayerListener and AdReporter,
 * 1281 starts a new round, 803 reacts to network changes, and destroy tears all of this down.
 */
package com.zenrimex.android.sdk.ads.nativecontrol;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.zenrimex.android.sdk.ads.beans.AdRequestRecord;
import com.zenrimex.android.sdk.ads.beans.ConfigResponse;
import com.zenrimex.android.sdk.ads.beans.GlobalConfig;
import com.zenrimex.android.sdk.ads.beans.ProviderConfig;
import com.zenrimex.android.sdk.ads.config.SdkVersion;
import com.zenrimex.android.sdk.ads.config.UrlLogger;
import com.zenrimex.android.sdk.ads.factory.AdapterFactory;
import com.zenrimex.android.sdk.ads.factory.AdManager;
import com.zenrimex.android.sdk.ads.factory.AdSessionManager;
import com.zenrimex.android.sdk.ads.request.ConfigRequester;
import com.zenrimex.android.sdk.ads.nativelayer.NativeStreamLayer;
import com.zenrimex.android.sdk.ads.listener.NativeLifecycleListener;
import com.zenrimex.android.sdk.ads.listener.InnerNativeAdListener;
import com.zenrimex.android.sdk.ads.publish.NativeAdItem;
import com.zenrimex.android.sdk.ads.publish.listener.LayerListener;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerType;
import com.zenrimex.android.sdk.ads.receiver.NetworkReceiver;
import com.zenrimex.android.sdk.ads.service.YumiAdsEventService;
import com.zenrimex.android.sdk.ads.utils.ZplayDebug;
import com.zenrimex.android.sdk.ads.utils.ReceiverRegistry;
import com.zenrimex.android.sdk.ads.utils.AdReporter;
import com.zenrimex.android.sdk.ads.utils.AdCacheUtil;
import com.zenrimex.android.sdk.ads.utils.tracker.TrackerIdUtil;
import com.zenrimex.android.sdk.ads.utils.network.NetworkUtil2;
import com.zenrimex.android.sdk.ads.utils.common.CollectionUtil;
import com.zenrimex.android.sdk.ads.utils.app.SdkInitializer;
import com.zenrimex.android.sdk.ads.utils.app.ManifestUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public final class NativeAdControl extends BaseAdControl {
	private LayerListener layerListener;

	/**
	 * Becomes true once addAd reports the ad list at feedsAdNumber, and loadLayer then ends the
	 * round as a success instead of polling another provider. It is cleared only when a new round
	 * starts with room left in the list.
	 */
	private boolean layerFilled;

	private String versionName = "";
	private String channelId = "";
	
	/**
	 * Set when any provider in the current round returns at least one ad; if the queue runs dry
	 * while it is still false, the round is reported as failed.
	 */
	private boolean hasResponse = false;
	/**
	 * Set by each requestAd call and consumed by the first adapter started afterwards, so
	 * AdCacheUtil is cleared once per request rather than once per provider.
	 */
	private boolean pendingInit;

	private NativeStreamLayer currentLayer;
	private ProviderQueue providerQueue;
	/**
	 * Every adapter started is kept here so destroy can notify it; being a set, adding the same
	 * adapter again has no effect.
	 */
	private Set<NativeLifecycleListener> layerSet;

	private YumiAdsEventService eventService;
	private ServiceConnection serviceConnection;
	/**
	 * Regenerated for each round and each new config, then passed to the adapter and to round
	 * reports so they carry the same id.
	 */
	private String trackerId = "";

	private NetworkReceiver networkReceiver;

	/**
	 * Runs the loading steps as messages: 1281 comes from requestAd, 1282 from the load listener
	 * and loadLayer, and 803 is the network-change message for NetworkReceiver, which is given
	 * this handler. destroy removes any that are still pending.
	 */
	private final Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// new request round
			case 1281: {
				int adListSize = getAdList().size();
				// A round starts when no config is known yet or the list has room. With
				// feedsAdNumber 3 and 3 ads already held, the else branch just reports 3 as
				// prepared without loading.
				if (getConfig() == null || adListSize < getConfig().getFeedsAdNumber()) {
					if (getConfig() != null && adListSize < getConfig().getFeedsAdNumber()) {
						layerFilled = false;
					}
					getAdCache().clear();
					
					// Without a queue, because no config has been applied yet, nothing is loaded.
					// Otherwise hasResponse, the provider order and the tracker id are reset
					// before loadLayer so the round starts fresh.
					if (providerQueue != null) {
						hasResponse = false;
						providerQueue.reset();
						updateTrackerId();
						loadLayer();
					}
				} else {
					if (layerListener != null) {
						ZplayDebug.v("YumiNativeControl", "You call request but zhe nativelist is full", true);
						layerListener.onLayerPrepared(adListSize);
					}
				}
			}
				break;
			// try the next provider
			case 1282:
				loadLayer();
				break;
			// network state changed
			case 803:
				// With no config or queue yet, a network change restarts the whole load including
				// the config request; otherwise the round continues with the next provider.
				if (getConfig() == null || providerQueue == null) {
					startLoading();
				} else {
					loadLayer();
				}
				break;
			}
		}
	};
	/**
	 * Callbacks from the current adapter. Both outcomes post 1282 rather than calling loadLayer
	 * directly, so the next step runs later on the handler.
	 */
	private final InnerNativeAdListener loadListener = new InnerNativeAdListener() {

		@Override
		public void onNativeLoaded(List<NativeAdItem> entity, String providerName) {
			int size = entity.size();
			// An empty result adds nothing; like a failure, it only moves the round on.
			if (size > 0) {
				hasResponse = true;
				ZplayDebug.v("YumiNativeControl", "onLayerRequested " + providerName + " response " + size + " ad", true);
				// Items are added in order until the list is full, and the rest of the response is
				// dropped. With feedsAdNumber 3, 1 ad held and 4 returned, two are added and the
				// loop stops.
				for (int index = 0; index < size; index++) {
					NativeAdItem content = entity.get(index);
					layerFilled = addAd(content);
					if (layerFilled) {
						break;
					}
				}
			}
			handler.sendEmptyMessage(1282);
		}

		@Override
		public void onNativeFailed(LayerErrorCode error, String providerName) {
			ZplayDebug.v("YumiNativeControl", "onLayerFailed " + providerName + " response 0 ad error=" + error.getMsg(), true);
			handler.sendEmptyMessage(1282);
		}

	};

	public NativeAdControl(Activity context, String yumiID) {
		super(context, yumiID, true);
		SdkInitializer.init(context);
		registerNetworkReceiver();
	}

	/**
	 * The receiver is built on the application context with this handler, so network changes
	 * arrive as message 803; destroy unregisters it.
	 */
	private void registerNetworkReceiver() {
		networkReceiver = new NetworkReceiver(handler, context.getApplicationContext());
		ReceiverRegistry.registerNetworkReceiver(context, networkReceiver);
	}

	/**
	 * Performs one step of a round. An empty queue fails the request with no fill, and a filled
	 * list ends the round as a success. Otherwise the next provider is polled and started; a null
	 * poll means every provider of the round has been tried.
	 */
	private void loadLayer() {
		if (providerQueue != null) {
			if (providerQueue.isEmpty()) {
				ZplayDebug.w("YumiNativeControl", "native has no avalid providers ", true);
				currentLayer = null;
				if (layerListener != null) {
					layerListener.onLayerFailed(LayerErrorCode.ERROR_NO_FILL);
				}
			} else {
				if (layerFilled) {
					if (layerListener != null) {
						int adListSize = getAdList().size();
						layerListener.onLayerPrepared(adListSize);
					}
					// A single SDK-level round record with the success code is reported together
					// with the config's plan time, optimization and trans values.
					AdRequestRecord record = new AdRequestRecord(LayerType.TYPE_STREAM.getType(),
							"round", LayerErrorCode.CODE_SUCCESS.getCode(),
							"SDK", "", "", "", null, 1);
					List<AdRequestRecord> adRequestRecords = new ArrayList<AdRequestRecord>();
					adRequestRecords.add(record);
					AdReporter.reportRound(context, yumiId, versionName, channelId, getConfig().getPlanTime() + "",
							getConfig().getOptimization() + "", LayerType.TYPE_STREAM, trackerId, getConfig().getTrans(),
							adRequestRecords);
				} else {
					ProviderConfig networkConfig = providerQueue.poll();
					if (networkConfig != null) {
						networkConfig.setGlobal(new GlobalConfig(getConfig(), yumiId, channelId, versionName));
						NativeStreamLayer adapter = AdapterFactory.getInstance().obtainAdapter(activity, networkConfig, null);
						if (adapter != null) {
							// The previous adapter is told its round is over before it is
							// replaced.
							if (currentLayer != null) {
								currentLayer.onRoundFinished();
							}
							currentLayer = adapter;
							currentLayer.setControl(this);
							currentLayer.setInnerNativeADListener(loadListener);
							trackLayer(currentLayer);
							if (pendingInit) {
								AdCacheUtil.clear();
								pendingInit = false;
							}

							currentLayer.prepareNativeLayer(trackerId);
						} else {
							ZplayDebug.e("YumiNativeControl", "adapter is null , check reflect exception", true);
							// The provider is marked failed in the queue, and the next step runs
							// from the posted 1282 message.
							handler.sendEmptyMessage(1282);
							providerQueue.markFailed(networkConfig);
						}
					} else {
						// The queue is exhausted for this round. A failed round is reported only
						// if no provider returned ads. The listener then gets prepared with any
						// partial count collected, or no fill when the count is zero.
						if (!hasResponse) {

							AdRequestRecord record = new AdRequestRecord(LayerType.TYPE_STREAM.getType(),
									"round", LayerErrorCode.CODE_FAILED.getCode(),
									"SDK", "", "", "", null, 1);
							List<AdRequestRecord> adRequestRecords = new ArrayList<AdRequestRecord>();
							adRequestRecords.add(record);
							AdReporter.reportRound(context, yumiId, versionName, channelId, getConfig().getPlanTime() + "",
									getConfig().getOptimization() + "", LayerType.TYPE_STREAM, trackerId, getConfig().getTrans(),
									adRequestRecords);
						}
						int adListSize = getAdList().size();
						if (layerListener != null) {
							if (adListSize == 0) {
								layerListener.onLayerFailed(LayerErrorCode.ERROR_NO_FILL);
							} else {
								layerListener.onLayerPrepared(adListSize);
							}
						}
					}
				}
			}
		} else {
			ZplayDebug.w("YumiNativeControl", "native frequency is null  check the local config", true);
		}
	}
	private void trackLayer(NativeStreamLayer adapter) {
		if (layerSet == null) {
			layerSet = new HashSet<NativeLifecycleListener>();
		}
		layerSet.add(adapter);
	}
	/**
	 * Fetches a fresh config only when the network is up and the service is bound; otherwise it
	 * only logs. A successful result replaces the config, resets state, starts a new tracker id,
	 * rebuilds the queue and begins loading, while a non-zero result code is only logged.
	 */
	private void requestConfigFromService() {
		ZplayDebug.i("YumiNativeControl", "native request service YumiID " + yumiId + " channelID " + channelId + " versionName "
				+ versionName, true);
		if (NetworkUtil2.isNetworkAvailable(context)) {
			if (eventService != null) {
				eventService.requestConfig(yumiId, channelId, versionName, LayerType.TYPE_STREAM,
						"sp_last_native_config", new ConfigRequester.ConfigCallback() {

							@Override
							public void onResult(ConfigResponse result) {
								if (result != null) {
									if (result.getResult() == 0) {
										String logUrl = result.getLogUrl();
										// The log URL is taken only when it is non-empty and not
										// the literal text null.
										if (logUrl != null && !"".equals(logUrl) && !"null".equals(logUrl)) {
											UrlLogger.setLogUrl(logUrl);
										}
										feedsAdNumber = result.getFeedsAdNumber();
										saveConfig(result);
										resetState();
										updateTrackerId();
										applyConfig();
										loadLayer();
									} else {
										ZplayDebug.d("YumiNativeControl", "get config failed by " + result.getResult(), true);
									}
								}
							}
						});
			}
		} else {
			ZplayDebug.w("YumiNativeControl", "Invalid network", true);
		}
	}

	private void updateTrackerId() {
		trackerId = TrackerIdUtil.generateId(context, "r");
		ZplayDebug.d("YumiNativeControl", "native update tracker id " + trackerId, true);
	}
	/**
	 * Builds a new ProviderQueue only when the config has providers, passing whether optimization
	 * equals 1. Cached adapters and pending 1282 and 1281 messages are dropped so nothing from the
	 * old queue acts on the new one; without providers the previous queue stays.
	 */
	private void applyConfig() {
		if (getConfig() != null && CollectionUtil.isNotEmpty(getConfig().getProviders())) {
			providerQueue = new ProviderQueue(getConfig().getProviders(), getConfig().getOptimization() == 1);
			ZplayDebug.v("YumiNativeControl", "reflash new config , clear adapter obtain", true);
			AdapterFactory.getInstance().clearAdapters();
			ZplayDebug.v("YumiNativeControl", "reflash new config , cancel  handler ", true);
			cancelMessages(handler, 1282, 1281);
		}
	}

	/**
	 * Null becomes an empty string and surrounding whitespace is trimmed; the value is used in
	 * config requests, GlobalConfig and round reports.
	 */
	public final void setChannelId(String channelId) {
		this.channelId = channelId == null ? "" : channelId.trim();
	}

	/**
	 * Same normalisation as setChannelId: null becomes an empty string and the rest is trimmed.
	 */
	public final void setVersionName(String versionName) {
		this.versionName = versionName == null ? "" : versionName.trim();
	}
	public final void setLayerListener(LayerListener layerListener) {
		this.layerListener = layerListener;
	}

	/**
	 * When hasCachedAds is true, a new round starts at once via 1281. Otherwise loading waits for
	 * the event service, which is bound only when no connection exists, a yumiID is set and the
	 * manifest has the required components.
	 */
	public final void requestAd() {
		pendingInit = true;
		if (hasCachedAds()) {
			handler.sendEmptyMessage(1281);
		} else {
			if (!CollectionUtil.hasText(yumiId)) {
				ZplayDebug.e("YumiNativeControl", " yumiID can not be null", true);
			} else if (!ManifestUtil.hasRequiredComponents(context)) {
				ZplayDebug.w("YumiNativeControl", "Missing necessary activity or service in manifest.xml", true);
			} else {
				if (serviceConnection == null) {
					bindEventService();
				}
			}
		}
	}
	/**
	 * Loading begins in onServiceConnected; a disconnect clears both fields so a later requestAd
	 * binds again.
	 */
	private void bindEventService() {
		serviceConnection = new ServiceConnection() {
			public void onServiceDisconnected(ComponentName name) {
				eventService = null;
				serviceConnection = null;
			}
			public void onServiceConnected(ComponentName name, IBinder service) {
				ZplayDebug.i("YumiNativeControl", "bind service success", true);
				eventService = ((YumiAdsEventService.LocalBinder) service).getService();
				if (eventService != null) {
					startLoading();
				}
			}
		};
		AdReporter.bindService(context, serviceConnection, LayerType.TYPE_STREAM);
	}

	/**
	 * Cancels every pending message type first so no loading step runs during teardown. Then it
	 * notifies each tracked adapter, unregisters the receiver, unbinds the service if bound and
	 * removes this yumiID's session.
	 */
	public final void destroy() {
		cancelMessages(handler, 1282, 1281, 803);
		if (CollectionUtil.isNotEmpty(layerSet)) {
			Iterator<NativeLifecycleListener> iterator = layerSet.iterator();
			while (iterator.hasNext()) {
				NativeLifecycleListener next = iterator.next();
				next.onActivityDestroy();
			}
			layerSet.clear();
		}
		ReceiverRegistry.unregisterReceiver(context, networkReceiver);
		AdManager.getInstance().release();

		if (serviceConnection != null) {
			AdReporter.unbindService(context, serviceConnection);
		}

		AdSessionManager.remove(yumiId);
	}
	/**
	 * Removes pending messages for each listed what code; a null handler makes it do nothing.
	 */
	private final void cancelMessages(Handler handler, int... types) {
		for (int type : types) {
			if (handler != null) {
				if (handler.hasMessages(type)) {
					handler.removeMessages(type);
				}
			}
		}
	}
	private void startLoading() {
		// use the locally saved config first, then ask the service for a fresh one
		if (SdkVersion.getVersionCode() > 1010 && NetworkUtil2.isNetworkAvailable(context)) {
			if (getConfig() == null) {
				if (eventService != null) {
					saveConfig(eventService.getLocalConfig("sp_last_native_config", "native_offline_config"));
				}
			}
			applyConfig();
			loadLayer();
		}
		requestConfigFromService();
	}

	public boolean addAd(NativeAdItem content) {
		// Appends only while below feedsAdNumber and returns whether the list is now full. With
		// feedsAdNumber 3 and 2 held, the add makes 3 and returns true; later calls add nothing
		// and still return true.
		boolean full = getAdList().size() >= feedsAdNumber;
		if (!full) {
			getAdList().add(content);
		} else {
			ZplayDebug.w("YumiNativeControl", "NativeContentList is full!", true);
		}

		return getAdList().size() >= feedsAdNumber;
	}
	/**
	 * Hands out ads oldest first, removing the one returned, and returns null when the list is
	 * empty.
	 */
	public NativeAdItem popAd() {
		if (getAdList().isEmpty()) {
			return null;
		}
		NativeAdItem content = (NativeAdItem) getAdList().get(0);
		if (content != null) {
			getAdList().remove(content);
		}

		return content;
	}
}
