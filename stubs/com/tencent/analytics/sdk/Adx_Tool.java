/*
 * Stand-in for the Lm ad tool (com.tencent.analytics.sdk.Adx_Tool): a plain ad tool with the
 * calls LmAdSdk makes. Init, splash view, banner and interval show plain views and answer on the
 * main looper; nothing is fetched or reported.
 */
package com.tencent.analytics.sdk;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import standin.AdSurface;

public class Adx_Tool {
    private static String key = "";
    private static Activity initActivity;
    private static Listener initListener;
    private static Listener intervalListener;
    private static boolean intervalReady;
    private static View banner;

    public static void setHmKey(Activity activity, String hmKey, String channel) {
        key = hmKey == null ? "" : hmKey;
    }

    /** Fails when no key was set. */
    public static void adInit(final Activity activity, final Listener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (key.length() == 0) {
                    listener.onAdInitFailed("no key");
                    return;
                }
                initActivity = activity;
                initListener = listener;
                listener.onAdInitSucessed("");
            }
        });
    }

    /** The splash view, its callbacks going to the init listener; null before a successful init. */
    public static View ad_getSplashView() {
        final Listener l = initListener;
        if (l == null) {
            return null;
        }
        View splash = AdSurface.adView(initActivity, "Splash ad", new Runnable() {
            @Override
            public void run() {
                l.onAdClick("");
            }
        });
        present(l);
        return splash;
    }

    public static void adBannerAdd(Activity activity, int placeId, final Listener listener) {
        adBannerRemove(activity);
        banner = AdSurface.adView(activity, "Banner ad", new Runnable() {
            @Override
            public void run() {
                listener.onAdClick("");
            }
        });
        activity.addContentView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        present(listener);
    }

    public static void adBannerRemove(Activity activity) {
        if (banner != null && banner.getParent() != null) {
            ((ViewGroup) banner.getParent()).removeView(banner);
        }
        banner = null;
    }

    /** Caches one interval ad. */
    public static void adIntervalInit(Activity activity, final Listener listener) {
        intervalListener = listener;
        intervalReady = true;
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdInitSucessed("");
            }
        });
    }

    /** Shows the cached interval ad for placement {@code placeId}; no cached ad gives onAdNoAd. */
    public static void adIntervalShow(Activity activity, int placeId) {
        final Listener l = intervalListener;
        if (l == null) {
            return;
        }
        if (!intervalReady) {
            AdSurface.post(new Runnable() {
                @Override
                public void run() {
                    l.onAdNoAd("no ad");
                }
            });
            return;
        }
        intervalReady = false;
        AdSurface.overActivity(activity, "Interval ad " + placeId, new Runnable() {
            @Override
            public void run() {
                l.onAdClick("");
            }
        }, new Runnable() {
            @Override
            public void run() {
                l.onAdClosed("");
            }
        });
        present(l);
    }

    private static void present(final Listener l) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                l.onAdPresent("");
            }
        });
    }
}
