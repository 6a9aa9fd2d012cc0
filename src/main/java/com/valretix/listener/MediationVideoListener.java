/*
 * Callbacks a rewarded-video adapter makes to the mediation: the load result, then the start, the
 * finish (with whether play completed), a click or a play failure, each keyed by the block id.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of a rewarded-video platform adapter.
 */
public interface MediationVideoListener {

    void onAdLoaded(String blockId);

    void onAdLoadFailed(String blockId, ValretixAdsError error, String msg);

    /** @param platformName the platform's NAME */
    void onVideoStarted(String blockId, String platformName);

    void onVideoFinished(String blockId, boolean isCompletePlay);

    void onVideoClicked(String blockId);

    void onPlayFailed(String blockId);
}
