/*
 * Plugs the Adview interstitial into SdkInterstitialPlatform. load builds an AdInstlBIDView on the
 * UI thread and registers a listener that maps receive, failure, display, click and close to the
 * base methods. It then starts the load. The base class holds the status and block id; this class
 * keeps only the current view.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.adbid.AdInstlBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.common.utils.Logger;

/**
 * Interstitial adapter for the Adview SDK. As in AdviewSplash, only the app id reaches the SDK;
 * the third-party block id is only logged. Each preload builds a new AdInstlBIDView. status
 * becomes 1 on preload, 2 on load, 3 on display and 4 on a load error.
 */
public class AdviewInterstitialPlatform extends SdkInterstitialPlatform {
    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.kuaiyou.adbid.AdInstlBIDView";
    private static final String TAG = "ValretixAds_AdviewInterstitial";

    private AdInstlBIDView instlView;

    public AdviewInterstitialPlatform() {
        super(NAME, VERSION, CLASS_NAME, TAG);
    }

    @Override
    protected void load(Activity activity, String appId, String posId) {
        // Each load replaces the earlier view, so hasAd and showAd act on the newest one.
        instlView = new AdInstlBIDView(activity, appId);
        instlView.setOnAdInstlListener(new OnAdViewListener() {
            @Override
            public void onAdRecieved(View view) {
                adLoaded();
            }

            @Override
            public void onAdRecieveFailed(View view, String message) {
                // The SDK's message text becomes the failure message the listener receives.
                adFailed(message);
            }

            @Override
            public void onAdDisplayed(View view) {
                // Display moves the status to 3, which lets the next preload request a fresh ad.
                adShown();
            }

            @Override
            public void onAdClicked(View view) {
                adClicked();
            }

            @Override
            public void onAdClosedAd(View view) {
                adClosed();
            }

            // The splash-only callbacks below are logged and otherwise ignored.
            @Override
            public void onAdSpreadPrepareClosed() {
                Logger.d(TAG, "onAdSpreadPrepareClosed");
            }

            @Override
            public void onAdClosedByUser() {
                Logger.d(TAG, "onAdClosedByUser");
            }

            @Override
            public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime, int delayTime) {
                Logger.d(TAG, "onAdNotifyCustomCallback");
            }
        });
        // The load starts only after the listener is attached, so the receive or failure callback
        // reaches the base class.
        instlView.loadAd();
    }

    @Override
    protected boolean hasAd() {
        // Only checks that a view has been built; readiness comes from the base show's test for
        // status 2.
        return instlView != null;
    }

    @Override
    protected void showAd(Activity activity) {
        // The activity given to show is handed to the SDK for display.
        instlView.showAd(activity);
    }
}
