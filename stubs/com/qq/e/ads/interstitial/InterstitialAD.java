/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. Only what the project calls.
 * loadAD answers on the main looper: onNoAD when the activity, app id or position id is missing,
 * otherwise onADReceive. show puts a plain full-screen interstitial over the given activity and
 * fires onADExposure; a click on it fires onADClicked, its close button onADClosed. A show with no
 * loaded ad does nothing. Each load serves one show.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.qq.e.comm.util.AdError;

import standin.AdSurface;

public class InterstitialAD {

    /** Code of onNoAD: an argument is missing. */
    private static final int ERROR_INVALID_ARGUMENT = -1;

    private final Activity activity;
    private final String appId;
    private final String posId;
    private InterstitialADListener listener;
    private boolean loaded;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    loaded = false;
                    listener.onNoAD(new AdError(ERROR_INVALID_ARGUMENT, "activity, app id or position id is missing"));
                    return;
                }
                loaded = true;
                listener.onADReceive();
            }
        });
    }

    public void show(final Activity showActivity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || showActivity == null) {
                    return;
                }
                loaded = false;
                AdSurface.overActivity(showActivity, "GDT interstitial ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                });
                listener.onADExposure();
            }
        });
    }
}
