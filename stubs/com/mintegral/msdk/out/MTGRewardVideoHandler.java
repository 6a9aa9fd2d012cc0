/*
 * Stand-in for the Mintegral SDK's MTGRewardVideoHandler (com.mintegral.msdk.out): not the SDK, only
 * the members the project calls. load needs an initialised SDK and a unit id; show plays a plain
 * full-screen video over the handler's activity, and its close button ends the play as a complete
 * view (onAdClose(true, rewardId, 0)).
 */
package com.mintegral.msdk.out;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdSurface;

public class MTGRewardVideoHandler {

    private final Activity activity;
    private final String unitId;
    private RewardVideoListener listener;
    private boolean ready;

    public MTGRewardVideoHandler(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setRewardVideoListener(RewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!MIntegralSDKFactory.getMIntegralSDK().isInitialized() || TextUtils.isEmpty(unitId)
                        || activity == null) {
                    ready = false;
                    listener.onVideoLoadFail("sdk not initialized or unit id empty");
                    return;
                }
                ready = true;
                listener.onVideoLoadSuccess(unitId);
            }
        });
    }

    public void show(final String rewardId) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!ready) {
                    listener.onShowFail("no video ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(activity, "Mintegral video", new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoAdClicked(unitId);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // The reward name given back is the rewardId passed to show, and the
                        // amount is always 0; the SDK gives the reward name and amount set for the
                        // unit.
                        listener.onAdClose(true, rewardId, 0f);
                    }
                });
                listener.onAdShow();
            }
        });
    }
}
