/*
 * Stand-in for the Mintegral SDK's MTGInterstitialHandler (com.mintegral.msdk.out): not the SDK, only
 * the members the project calls. preload needs an initialised SDK and a "unit_id" in the map; show
 * puts a plain full-screen interstitial over the handler's activity.
 */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Map;

import standin.AdSurface;

public class MTGInterstitialHandler {

    private final Activity activity;
    private final String unitId;
    private InterstitialListener listener;
    private boolean ready;

    public MTGInterstitialHandler(Activity activity, Map<String, Object> config) {
        this.activity = activity;
        Object id = config == null ? null : config.get("unit_id");
        this.unitId = id == null ? null : id.toString();
    }

    public void setInterstitialListener(InterstitialListener listener) {
        this.listener = listener;
    }

    public void preload() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                // Readiness here comes only from local checks on the SDK's init map, the unit id
                // and the activity; no ad is fetched, unlike the Mintegral SDK, whose preload
                // requests an ad over the network.
                if (!MIntegralSDKFactory.getMIntegralSDK().isInitialized() || TextUtils.isEmpty(unitId)
                        || activity == null) {
                    ready = false;
                    listener.onInterstitialLoadFail("sdk not initialized or unit id empty");
                    return;
                }
                ready = true;
                listener.onInterstitialLoadSuccess();
            }
        });
    }

    public void show() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onInterstitialShowFail("no interstitial ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(activity, "Mintegral interstitial", new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialAdClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialClosed();
                    }
                });
                listener.onInterstitialShowSuccess();
            }
        });
    }
}
