/*
 * Each callback names the block it concerns. A dismissal also carries a FinishState, and a failure
 * carries an error plus a message.
 */
package com.valretix;

/**
 * Host callbacks of the splash, interstitial and rewarded-video ads.
 */
public interface IValretixAdsListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsClick(String blockId);

    void onAdsDismissed(String blockId, ValretixAds.FinishState finishState);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);
}
