/*
 * Splash lifecycle callbacks passed from a platform through the mediation to the host: ready,
 * presented, skipped, clicked, dismissed with a finish state, or failed with an error.
 */
package com.valretix.listener;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;

/**
 * Splash events, from a splash platform to the mediation and on to the host.
 */
public interface SplashAdListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    /**
     * The skip callback carries a time value instead of a block id.
     */
    void onAdSkip(long userTime);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);
}
