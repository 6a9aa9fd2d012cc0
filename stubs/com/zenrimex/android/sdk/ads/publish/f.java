/*
 * Stand-in for the Yumi SDK's obfuscated interstitial class com.zenrimex.android.sdk.ads.publish.f:
 * not the SDK (nor the project's own code), only the members the project reaches by reflection
 * (public, declared here). requestYumiInterstitial needs the activity and slot id and answers
 * onInterstitialPrepared or onInterstitialPrepareFailed; showInterstitial puts a plain full-screen
 * interstitial over the constructor's activity. In auto mode (third constructor argument true) the
 * next interstitial is requested after each close.
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.android.sdk.ads.publish.b.b;

import standin.AdSurface;

public class f {

    private final Activity activity;
    private final String slotId;
    private final boolean auto;
    private b listener;
    private boolean prepared;
    private boolean destroyed;
    private View surface;

    public f(Activity activity, String slotId, boolean auto) {
        this.activity = activity;
        this.slotId = slotId;
        this.auto = auto;
    }

    public void setInterstitialEventListener(b listener) {
        this.listener = listener;
    }

    public void requestYumiInterstitial() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (activity == null || TextUtils.isEmpty(slotId)) {
                    prepared = false;
                    listener.onInterstitialPrepareFailed("activity and slot id are required");
                    return;
                }
                prepared = true;
                listener.onInterstitialPrepared();
            }
        });
    }

    /** The flag the project passes (false) changes nothing in the stand-in. */
    public void showInterstitial(boolean flag) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!prepared) {
                    return;
                }
                prepared = false;
                surface = AdSurface.overActivity(activity, "Yumi interstitial", new Runnable() {
                    @Override
                    public void run() {
                        listener.onInterstitialClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        surface = null;
                        listener.onInterstitialClosed();
                        if (auto) {
                            requestYumiInterstitial();
                        }
                    }
                });
                listener.onInterstitialExposure();
            }
        });
    }

    /** Removes an interstitial still shown and answers nothing more. */
    public void onDestory() {
        destroyed = true;
        prepared = false;
        if (surface != null && surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        surface = null;
    }
}
