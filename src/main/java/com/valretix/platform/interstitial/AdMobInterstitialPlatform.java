/*
 * Plugs the AdMob interstitial into the shared status and reporting logic of
 * SdkInterstitialPlatform. load builds the ad on the UI thread, and each SDK callback is forwarded
 * to the matching base method, which updates the status, reports the event and tells the listener.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Interstitial adapter for the AdMob SDK. The third-party block id is the ad unit id; each preload
 * builds a new InterstitialAd on the activity. status becomes 1 on preload, 2 on load, 3 when the
 * ad opens and 4 on a load error.
 */
public class AdMobInterstitialPlatform extends SdkInterstitialPlatform {
    public static final String NAME = "AdMob";
    public static final String VERSION = "15.0.1";
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";
    private static final String TAG = "ValretixAds_AdMobInterstitial";

    private InterstitialAd interstitialAd;

    public AdMobInterstitialPlatform() {
        super(NAME, VERSION, CLASS_NAME, TAG);
    }

    @Override
    protected void load(Activity activity, String appKey, String adUnitId) {
        // Replacing the field on every load means hasAd and showAd only ever see the latest ad
        // object.
        interstitialAd = new InterstitialAd(activity);
        interstitialAd.setAdUnitId(adUnitId);
        // The listener is set before loadAd, so the load result can reach adLoaded or adFailed.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                // The error code is passed on only as text; for example, code 3 becomes "code:3".
                adFailed("code:" + errorCode);
            }

            @Override
            public void onAdOpened() {
                // Opening moves the status to 3, and a status of 3 no longer blocks the next
                // preload.
                adShown();
            }

            @Override
            public void onAdClicked() {
                adClicked();
            }

            @Override
            public void onAdClosed() {
                adClosed();
            }
        });
        interstitialAd.loadAd();
    }

    // Requires the SDK's loaded flag as well as status 2.
    @Override
    protected boolean hasAd() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    @Override
    protected void showAd(Activity activity) {
        // Reached only after the base show has checked hasAd and status 2.
        interstitialAd.show();
    }
}
