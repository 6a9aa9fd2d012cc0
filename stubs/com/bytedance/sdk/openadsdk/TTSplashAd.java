/*
 * Stand-in for the bytedance (Toutiao) open ad SDK, com.bytedance.sdk.openadsdk: not the SDK.
 * Only what the project calls, directly or by reflection. The splash view is a plain ad view with
 * a skip button (tag AdSurface.CLOSE_TAG). Once the view is in a container and a listener is set,
 * onAdShow fires on the main looper; a click on the ad fires onAdClicked; the skip button removes
 * the view and fires onAdSkip. The stand-in does not count down, so onAdTimeOver never fires.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import standin.AdSurface;

public class TTSplashAd {

    private final Context context;
    private FrameLayout splashView;
    private AdInteractionListener listener;
    private TTAppDownloadListener downloadListener;
    private boolean shown;

    TTSplashAd(Context context) {
        this.context = context;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onAdSkip();

        void onAdTimeOver();
    }

    public void setSplashInteractionListener(AdInteractionListener listener) {
        this.listener = listener;
        AdSurface.post(showCheck);
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
        this.downloadListener = listener;
    }

    public View getSplashView() {
        if (splashView == null) {
            splashView = new FrameLayout(context);
            splashView.addView(AdSurface.adView(context, "Toutiao splash ad (stand-in)", new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        listener.onAdClicked(splashView, 0);
                    }
                }
            }));
            Button skip = new Button(context);
            skip.setTag(AdSurface.CLOSE_TAG);
            skip.setText("Skip");
            skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (splashView.getParent() != null) {
                        ((ViewGroup) splashView.getParent()).removeView(splashView);
                    }
                    if (listener != null) {
                        listener.onAdSkip();
                    }
                }
            });
            splashView.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        }
        // The check runs once per call, after the current main-looper task. If the view is put in
        // its container only in a later task, and neither this method nor
        // setSplashInteractionListener is called again, onAdShow never fires. The Toutiao SDK
        // reports the show when the view is actually displayed.
        AdSurface.post(showCheck);
        return splashView;
    }

    /** Fires onAdShow once, when the view has been put in a container and a listener is set. */
    private final Runnable showCheck = new Runnable() {
        @Override
        public void run() {
            if (!shown && listener != null && splashView != null && splashView.getParent() != null) {
                shown = true;
                listener.onAdShow(splashView, 0);
            }
        }
    };
}
