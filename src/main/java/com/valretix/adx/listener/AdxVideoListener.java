/*
 * The app implements these callbacks to follow the own rewarded video. Every event names the
 * activity and the block id it concerns, and only onAdFailed carries a ValretixAdsError.
 */
package com.valretix.adx.listener;

import android.app.Activity;

import com.valretix.ValretixAdsError;

/**
 * Events of the own rewarded video (AdxVideoAd). Load events carry the DSP's block id, show
 * events the block id given to show.
 */
public interface AdxVideoListener {

    void onAdLoaded(Activity activity, String blockId);

    void onAdFailed(Activity activity, String blockId, ValretixAdsError error);

    void onAdShow(Activity activity, String blockId);

    void onAdClick(Activity activity, String blockId);

    void onAdReward(Activity activity, String blockId);

    void onAdClose(Activity activity, String blockId);

    void onPlayFailed(Activity activity, String blockId);
}
