/*
 * Plugs the GDT interstitial into SdkInterstitialPlatform. load makes the ad on the UI thread, its
 * listener forwards each SDK event to the base methods, and showAd displays it on the given
 * activity.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

/**
 * Interstitial adapter for the GDT SDK. Each preload builds a new InterstitialAD with the app id
 * and position id. status becomes 1 on preload, 2 on load, 3 on exposure and 4 on a load error.
 */
public class GdtInterstitialPlatform extends SdkInterstitialPlatform {
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.interstitial.InterstitialAD";
    private static final String TAG = "ValretixAds_GdtInterstitial";

    private InterstitialAD interstitialAD;

    public GdtInterstitialPlatform() {
        super(NAME, VERSION, CLASS_NAME, TAG);
    }

    @Override
    protected void load(Activity activity, String appId, String posId) {
        // Each call replaces the earlier ad object, so hasAd and showAd always act on the latest
        // one.
        interstitialAD = new InterstitialAD(activity, appId, posId);
        interstitialAD.setADListener(new InterstitialADListener() {
            @Override
            public void onADReceive() {
                adLoaded();
            }

            @Override
            public void onNoAD(AdError error) {
                // The failure text joins the code and the message; for example, code 1 with
                // message "x" gives "code:1   message:x".
                adFailed("code:" + error.getErrorCode() + "   message:" + error.getErrorMsg());
            }

            @Override
            public void onADExposure() {
                // Exposure, not the show request, moves the status to 3 and reports the play
                // event.
                adShown();
            }

            @Override
            public void onADClicked() {
                adClicked();
            }

            @Override
            public void onADClosed() {
                adClosed();
            }
        });
        interstitialAD.loadAD();
    }

    @Override
    protected boolean hasAd() {
        // A non-null ad is enough here, because the base show also requires status 2 before it
        // calls showAd.
        return interstitialAD != null;
    }

    @Override
    protected void showAd(Activity activity) {
        interstitialAD.show(activity);
    }
}
