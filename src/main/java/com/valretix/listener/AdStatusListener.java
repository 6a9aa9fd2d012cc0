/*
 * Callbacks through which an interstitial or native adapter reports that its cache is ready, that
 * a load failed, and that the ad was shown, clicked or closed. Each call is keyed by our block id,
 * not the third-party id.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of an interstitial or native platform adapter, keyed by our block id.
 */
public interface AdStatusListener {

    void onCacheReady(String ourBlockId);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String msg);

    /** @param instId the platform's name */
    void onAdShow(String ourBlockId, String instId);

    void onAdClick(String ourBlockId);

    void onAdClose(String ourBlockId);
}
