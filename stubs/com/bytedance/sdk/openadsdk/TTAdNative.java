/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls, directly or by reflection. A load answers on the main looper: the
 * loaded callback with a plain ad, or onError when the app id was never set or the slot has no
 * code id. Loads do not time out, so onTimeout never fires.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import standin.AdSurface;

public class TTAdNative {

    /** Code of onError: the app id or the slot's code id is missing. */
    private static final int ERROR_INVALID_ARGUMENT = -1;

    private final TTAdManager manager;
    private final Context context;

    TTAdNative(TTAdManager manager, Context context) {
        this.manager = manager;
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface InteractionAdListener {
        void onError(int code, String message);

        void onInteractionAdLoad(TTInteractionAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FeedAdListener {
        void onError(int code, String message);

        void onFeedAdLoad(List<TTFeedAd> ads);
    }

    public void loadSplashAd(AdSlot slot, SplashAdListener listener) {
        loadSplashAd(slot, listener, 0);
    }

    /**
     * The timeoutMs argument is ignored and a load always answers, unlike the real SDK, where a
     * splash load that exceeds the timeout is reported through onTimeout.
     */
    public void loadSplashAd(final AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(ERROR_INVALID_ARGUMENT, error);
                } else {
                    listener.onSplashAdLoad(new TTSplashAd(context));
                }
            }
        });
    }

    public void loadInteractionAd(final AdSlot slot, final InteractionAdListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(ERROR_INVALID_ARGUMENT, error);
                } else {
                    listener.onInteractionAdLoad(new TTInteractionAd());
                }
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(ERROR_INVALID_ARGUMENT, error);
                } else {
                    listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot));
                    listener.onRewardVideoCached();
                }
            }
        });
    }

    public void loadFeedAd(final AdSlot slot, final FeedAdListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                String error = check(slot);
                if (error != null) {
                    listener.onError(ERROR_INVALID_ARGUMENT, error);
                    return;
                }
                List<TTFeedAd> ads = new ArrayList<TTFeedAd>();
                for (int i = 0; i < Math.max(1, slot.adCount); i++) {
                    ads.add(new TTFeedAd());
                }
                listener.onFeedAdLoad(ads);
            }
        });
    }

    /** The reason the request cannot be made, or null. */
    private String check(AdSlot slot) {
        if (TextUtils.isEmpty(manager.appId)) {
            return "app id not set";
        }
        if (slot == null || TextUtils.isEmpty(slot.codeId)) {
            return "code id is empty";
        }
        return null;
    }
}
