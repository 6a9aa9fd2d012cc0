/*
 * Stand-in for the Adview ad SDK (com.kuaiyou): not the SDK. Only what the project calls.
 * loadAd answers on the main looper: onAdRecieveFailed when the activity or app id is missing,
 * otherwise onAdRecieved. showAd puts a plain full-screen interstitial over the given activity and
 * fires onAdDisplayed; a click on it fires onAdClicked, its close button onAdClosedAd. A show with
 * no loaded ad does nothing. Each load serves one show.
 */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.kuaiyou.interfaces.OnAdViewListener;

import standin.AdSurface;

public class AdInstlBIDView {

    private final Activity activity;
    private final String appId;
    private OnAdViewListener listener;
    private boolean loaded;
    private View surface;

    public AdInstlBIDView(Activity activity, String appId) {
        this.activity = activity;
        this.appId = appId;
    }

    public void setOnAdInstlListener(OnAdViewListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(appId)) {
                    loaded = false;
                    listener.onAdRecieveFailed(null, "activity or app id is missing");
                    return;
                }
                loaded = true;
                listener.onAdRecieved(null);
            }
        });
    }

    public void showAd(final Activity showActivity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!loaded || showActivity == null) {
                    return;
                }
                loaded = false;
                surface = AdSurface.overActivity(showActivity, "Adview interstitial ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClicked(surface);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClosedAd(surface);
                    }
                });
                listener.onAdDisplayed(surface);
            }
        });
    }
}
