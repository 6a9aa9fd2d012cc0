/*
 * Stand-in for the InMobi ad SDK (com.inmobi.ads): not the SDK. Only what the project calls.
 * load answers on the main looper: onAdLoadFailed (INVALID_ARGUMENT) for a placement id below 1,
 * otherwise onAdReceived and onAdLoadSucceeded, and the ad is ready. show, when ready, puts a
 * plain full-screen ad over the activity (on the main looper) and fires onAdWillDisplay and
 * onAdDisplayed, else onAdDisplayFailed; the ad is then used up. A click on the ad fires
 * onAdInteraction. There is no video: the close button ends the ad as completed,
 * onAdRewardActionCompleted (empty map) then onAdDismissed, or, when a test set
 * {@link #closedBeforeEnd}, as closed before its end (onAdDismissed alone). Nothing pays.
 */
package com.inmobi.ads;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import standin.AdSurface;

public class InMobiInterstitial {

    private final Activity activity;
    private final long placementId;
    private final InterstitialAdListener2 listener;
    private boolean ready;

    /** Set by a test: the user closes the ad before its end. */
    public static boolean closedBeforeEnd;

    public interface InterstitialAdListener2 {
        void onAdLoadFailed(InMobiInterstitial ad, InMobiAdRequestStatus status);

        void onAdReceived(InMobiInterstitial ad);

        void onAdLoadSucceeded(InMobiInterstitial ad);

        void onAdRewardActionCompleted(InMobiInterstitial ad, Map<Object, Object> rewards);

        void onAdDisplayFailed(InMobiInterstitial ad);

        void onAdWillDisplay(InMobiInterstitial ad);

        void onAdDisplayed(InMobiInterstitial ad);

        void onAdInteraction(InMobiInterstitial ad, Map<Object, Object> params);

        void onAdDismissed(InMobiInterstitial ad);

        /**
         * This stub never calls it, since a click here stays in the app; InMobi calls it when a
         * click takes the user out of the app.
         */
        void onUserLeftApplication(InMobiInterstitial ad);
    }

    public InMobiInterstitial(Activity activity, long placementId, InterstitialAdListener2 listener) {
        this.activity = activity;
        this.placementId = placementId;
        this.listener = listener;
    }

    public void load() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (placementId < 1) {
                    listener.onAdLoadFailed(InMobiInterstitial.this, new InMobiAdRequestStatus(
                            InMobiAdRequestStatus.StatusCode.INVALID_ARGUMENT, "invalid placement id"));
                    return;
                }
                ready = true;
                listener.onAdReceived(InMobiInterstitial.this);
                listener.onAdLoadSucceeded(InMobiInterstitial.this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onAdDisplayFailed(InMobiInterstitial.this);
                    return;
                }
                ready = false;
                listener.onAdWillDisplay(InMobiInterstitial.this);
                AdSurface.overActivity(activity, "InMobi interstitial ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdInteraction(InMobiInterstitial.this, new HashMap<Object, Object>());
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        if (!closedBeforeEnd) {
                            listener.onAdRewardActionCompleted(InMobiInterstitial.this, new HashMap<Object, Object>());
                        }
                        listener.onAdDismissed(InMobiInterstitial.this);
                    }
                });
                listener.onAdDisplayed(InMobiInterstitial.this);
            }
        });
    }
}
