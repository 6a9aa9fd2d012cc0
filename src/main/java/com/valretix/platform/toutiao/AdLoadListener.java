/*
 * Declares load-result callbacks for each ad kind. ToutiaoPlugin pairs each sub-interface with the
 * SDK listener of the same kind and proxies that SDK listener onto it. Reflection failures in
 * ToutiaoPlugin's load methods also arrive through onError, with code -1.
 */
package com.valretix.platform.toutiao;

import android.support.annotation.MainThread;

import java.util.List;

public interface AdLoadListener {

    /** The load failed; each kind's listener declares it too. */
    void onError(int code, String message);

    /**
     * Splash load callback
     */
    interface SplashLoadListener extends AdLoadListener {

        @MainThread
        void onError(int code, String message);

        /**
         * The loaded ad arrives as a plain Object because SDK types are reached only by
         * reflection. The caller passes it back to ToutiaoPlugin's show and download methods.
         */
        @MainThread
        void onSplashAdLoad(Object ad);               // TTSplashAd

        void onTimeout();
    }

    /**
     * Interaction(插屏)广告
     */
    interface InteractionLoadListener extends AdLoadListener {

        @MainThread
        void onError(int code, String message);

        @MainThread
        void onInteractionAdLoad(Object ad);            // TTInteractionAd
    }

    /**
     * 激励视频加载回调
     */
    interface RewardVideoLoadListener extends AdLoadListener {

        @MainThread
        void onError(int code, String message);

        @MainThread
        void onRewardVideoAdLoad(Object ad);           //  TTRewardVideoAd

        /**
         * 视频缓存完成回调
         */
        void onRewardVideoCached();
    }

    /**
     * Feed流广告load
     */
    interface FeedLoadListener extends AdLoadListener {

        @MainThread
        void onError(int code, String message);

        @MainThread
        void onFeedAdLoad(List<Object> ad);         // List<TTFeedAd>
    }
}
