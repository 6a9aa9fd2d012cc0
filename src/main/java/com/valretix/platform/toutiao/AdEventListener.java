/*
 * Declares the show-time callback sets for splash, rewarded video and interstitial ads.
 * ToutiaoPlugin wraps an implementation in a ListenerProxy, so SDK callbacks reach these methods
 * when their names and parameter types match.
 */
package com.valretix.platform.toutiao;

import android.view.View;

public interface AdEventListener {

    interface SplashAdListener2 extends AdEventListener {

        /**
         * view and type are passed through from the SDK callback unchanged.
         */
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    /**
     * 激励视频广告事件回调
     */
    interface RewardVideoAdListener extends AdEventListener {

        void onAdVideoBarClick();

        void onAdShow();

        void onAdClose();

        void onVideoComplete();

        /**
         * 视频播放完成后，奖励的回调
         *
         * @params rewardVerify若奖励有效则为true
         * @params rewardAmount奖励的数量
         * @params rewardName奖励的名称
         */
        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName);

    }

    interface InterstitialAdListener2 extends AdEventListener {

        void onAdShow();

        void onAdClicked();

        void onAdDismiss();
    }

}
