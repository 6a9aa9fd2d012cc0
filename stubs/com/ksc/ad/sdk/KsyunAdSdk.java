/*
 * Stand-in for the Kingsoft (Ksyun) ad SDK's KsyunAdSdk (com.ksc.ad.sdk): not the SDK, only the
 * members the project calls. init needs an activity and an app key; loadAd needs a finished init;
 * showAd shows a plain full-screen video over the given activity, and its close button ends the
 * play as complete (onADComplete, then onADClose).
 */
package com.ksc.ad.sdk;

import android.app.Activity;
import android.text.TextUtils;

import java.util.HashMap;

import standin.AdSurface;

public class KsyunAdSdk {

    /** Error code of the stand-in's failure callbacks. */
    private static final int ERROR = -1;

    private static KsyunAdSdk instance;

    private boolean initialized;
    private boolean adLoaded;
    private IKsyunAdListener adListener;

    private KsyunAdSdk() {
    }

    public static synchronized KsyunAdSdk getInstance() {
        if (instance == null) {
            instance = new KsyunAdSdk();
        }
        return instance;
    }

    /**
     * The config is ignored here, so its environment, permission and close-button settings change
     * nothing; the SDK applies them at init.
     */
    public void init(final Activity activity, final String appKey, KsyunAdSdkConfig config,
            final IKsyunAdInitResultListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(appKey)) {
                    initialized = false;
                    listener.onFailure(ERROR, "activity and app key are required");
                    return;
                }
                initialized = true;
                listener.onSuccess(new HashMap<String, String>());
            }
        });
    }

    public void setAdListener(IKsyunAdListener listener) {
        this.adListener = listener;
    }

    /**
     * Any non-empty slot id counts here, because one loaded ad serves every slot; the SDK checks
     * the slot asked for.
     */
    public boolean hasAd(String slotId) {
        return adLoaded && !TextUtils.isEmpty(slotId);
    }

    public void loadAd(final IKsyunAdLoadListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized) {
                    listener.onAdInfoFailed(ERROR, "sdk not initialized");
                    return;
                }
                listener.onAdInfoSuccess();
                adLoaded = true;
                listener.onAdLoaded("");
            }
        });
    }

    public void showAd(final Activity activity, final String slotId) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final IKsyunAdListener l = adListener;
                if (l == null) {
                    return;
                }
                if (activity == null || !hasAd(slotId)) {
                    l.onShowFailed(slotId, ERROR, "no ad for slot " + slotId);
                    return;
                }
                adLoaded = false;
                AdSurface.overActivity(activity, "Kingsoft video", new Runnable() {
                    @Override
                    public void run() {
                        l.onADClick(slotId);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        l.onADComplete(slotId);
                        l.onADClose(slotId);
                    }
                });
                l.onShowSuccess(slotId);
            }
        });
    }

    /** Nothing to resume or pause in the stand-in. */
    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    /** Drops the loaded ad. */
    public void onDestroy(Activity activity) {
        adLoaded = false;
    }
}
