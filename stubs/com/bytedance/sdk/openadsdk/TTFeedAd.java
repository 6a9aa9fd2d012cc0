/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls, directly or by reflection. The app draws the feed ad itself;
 * registerViewForInteraction makes a click on a click view fire onAdClicked and on a creative view
 * onAdCreativeClick, and fires onAdShow on the main looper. Its title is its plain label.
 */
package com.bytedance.sdk.openadsdk;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

import standin.AdSurface;

public class TTFeedAd {

    private ViewGroup container;
    private TTAppDownloadListener downloadListener;

    TTFeedAd() {
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTFeedAd ad);

        void onAdCreativeClick(View view, TTFeedAd ad);

        void onAdShow(TTFeedAd ad);
    }

    public String getTitle() {
        return "Toutiao feed ad (stand-in)";
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews,
            List<View> creativeViews, final AdInteractionListener listener) {
        this.container = container;
        if (clickViews != null) {
            for (View v : clickViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdClicked(view, TTFeedAd.this);
                    }
                });
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onAdCreativeClick(view, TTFeedAd.this);
                    }
                });
            }
        }
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow(TTFeedAd.this);
            }
        });
    }
}
