/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): not the SDK. Only what the project
 * calls. loadAd answers on the main looper: onAdFailedToLoad when the context is no activity or
 * the ad unit id is missing, otherwise onAdLoaded. show puts a plain full-screen interstitial over
 * that activity and fires onAdOpened; a click on it fires onAdClicked, its close button
 * onAdClosed. A show with no loaded ad does nothing. Each load serves one show.
 */
package com.google.android.gms.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import standin.AdSurface;

public class InterstitialAd {

    /** Code of onAdFailedToLoad: an argument is missing or invalid. */
    private static final int ERROR_INVALID_REQUEST = 1;

    private final Context context;
    private String adUnitId;
    private AdListener listener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    /**
     * A second call just replaces the id here, while AdMob throws IllegalStateException when an
     * interstitial's ad unit id is set more than once.
     */
    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                // AdMob loads with any context, but this stub fails the load unless the context is
                // an Activity, because show casts it to one to draw the ad over it.
                if (!(context instanceof Activity) || TextUtils.isEmpty(adUnitId)) {
                    loaded = false;
                    listener.onAdFailedToLoad(ERROR_INVALID_REQUEST);
                    return;
                }
                loaded = true;
                listener.onAdLoaded();
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded) {
                    return;
                }
                loaded = false;
                AdSurface.overActivity((Activity) context, "AdMob interstitial ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosed();
                    }
                });
                listener.onAdOpened();
            }
        });
    }
}
