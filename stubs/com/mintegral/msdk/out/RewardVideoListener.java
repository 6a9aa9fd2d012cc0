/*
 * Stand-in for the Mintegral SDK's RewardVideoListener (com.mintegral.msdk.out): not the SDK, only the
 * methods the project implements.
 */
package com.mintegral.msdk.out;

public interface RewardVideoListener {

    void onVideoLoadSuccess(String unitId);

    void onVideoLoadFail(String msg);

    void onAdShow();

    void onAdClose(boolean isCompleteView, String rewardName, float rewardAmount);

    void onShowFail(String msg);

    void onVideoAdClicked(String msg);
}
