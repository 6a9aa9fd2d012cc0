/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. Only what the project calls.
 * Constructing it fetches and shows: on the main looper it answers onNoAD when the app id or
 * position id is empty; otherwise it puts a plain ad view with a skip button (tag
 * AdSurface.CLOSE_TAG) in the container and fires onADPresent and onADExposure. A click on the ad
 * fires onADClicked; the skip button removes the ad and fires onADDismissed. The stand-in does
 * not count down, so onADTick never fires.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import standin.AdSurface;

public class SplashAD {

    /** Code of onNoAD: the app id or position id is empty. */
    private static final int ERROR_INVALID_ARGUMENT = -1;

    private final String appId;
    private final String posId;
    /**
     * fetchDelay is kept but never read, and the ad shows as soon as the posted task runs; the GDT
     * SDK uses it as the time allowed for fetching the splash ad.
     */
    private final int fetchDelay;

    public SplashAD(final Activity activity, final ViewGroup container, String appId, String posId,
            final SplashADListener listener, int fetchDelay) {
        this.appId = appId;
        this.posId = posId;
        this.fetchDelay = fetchDelay;
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(SplashAD.this.appId) || TextUtils.isEmpty(SplashAD.this.posId)) {
                    listener.onNoAD(new AdError(ERROR_INVALID_ARGUMENT, "app id or position id is empty"));
                    return;
                }
                final FrameLayout surface = new FrameLayout(activity);
                surface.addView(AdSurface.adView(activity, "GDT splash ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }));
                Button skip = new Button(activity);
                skip.setTag(AdSurface.CLOSE_TAG);
                skip.setText("Skip");
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeView(surface);
                        listener.onADDismissed();
                    }
                });
                surface.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.onADPresent();
                listener.onADExposure();
            }
        });
    }
}
