/*
 * Builds and shows the splash at once in its constructor, then drives the countdown with a
 * main-looper Handler that reposts tick every second. paused and finished gate the lifecycle
 * methods, and finished also turns off taps once the splash has ended. Every ending goes through
 * onDestroy, which cancels any pending tick and removes the view; finish adds the dismissal
 * callback on top. The host must forward onPause, onResume and onDestroy.
 */
package com.valretix.adx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;

/**
 * The own splash: the bitmap over the whole container with a "Skip N" control counting the ad's
 * waitTime seconds down. Built on the main thread. Fires onAdsPresent when shown, onAdsClick for a
 * tap on the image (and opens the landing), onAdSkip(ms shown) and a SKIPPED dismissal for the
 * skip control, and a COMPLETED dismissal when the countdown ends. The countdown stops while the
 * activity is paused.
 */
public class AdxSplashView {

    private static final String TAG = "ValretixAds_AdxSplashView";
    /** Seconds shown when the ad gives no waitTime. */
    private static final int DEFAULT_SECONDS = 5;

    private final SplashAdListener listener;
    private final String blockId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private FrameLayout rootView;
    private TextView skipView;
    /**
     * Taken from elapsedRealtime, so the skip duration is not affected by wall-clock changes.
     */
    private long shownAt;
    private int secondsLeft;
    private boolean paused;
    private boolean finished;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // With a waitTime of 3, the control shows "Skip 3", then "Skip 2" after 1 s, "Skip 1"
            // after 2 s, and after 3 s the count reaches 0 and the splash finishes COMPLETED.
            secondsLeft--;
            if (secondsLeft <= 0) {
                finish(ValretixAds.FinishState.COMPLETED);
            } else {
                showSeconds();
                handler.postDelayed(this, 1000);
            }
        }
    };

    public AdxSplashView(final Activity activity, ViewGroup container, final AdData.AdInfo adInfo,
                         Bitmap bitmap, final SplashAdListener listener) {
        this.listener = listener;
        this.blockId = adInfo.getpBlockId();
        int waitTime = adInfo.getExtraInfo().getWaitTime();
        // A zero or negative waitTime falls back to DEFAULT_SECONDS.
        secondsLeft = waitTime > 0 ? waitTime : DEFAULT_SECONDS;
        if (bitmap == null) {
            // finished is set so that later onPause and onResume calls do nothing for a splash
            // that was never shown.
            finished = true;
            listener.onAdsFailure(blockId, ValretixAdsError.INTERNAL_ERROR, "The splash image is null");
            return;
        }

        rootView = new FrameLayout(activity);
        rootView.setBackgroundColor(Color.BLACK);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    listener.onAdsClick(blockId);
                    // A tap does not end the splash; the countdown keeps running while the landing
                    // page opens.
                    BaseAdxAd.openTarget(activity, adInfo);
                }
            }
        });
        rootView.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The button is created with empty text, and showSeconds fills it before the splash is
        // added to the container.
        skipView = BaseAdxAd.addCornerButton(rootView, "");
        showSeconds();
        skipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!finished) {
                    // Measures from onAdsPresent to the tap, including any time spent paused.
                    listener.onAdSkip(SystemClock.elapsedRealtime() - shownAt);
                    finish(ValretixAds.FinishState.SKIPPED);
                }
            }
        });
        container.addView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // shownAt is recorded after the view is in the container, just before onAdsPresent.
        shownAt = SystemClock.elapsedRealtime();
        Logger.d(TAG, "shown for " + secondsLeft + " s");
        listener.onAdsPresent(blockId);
        handler.postDelayed(tick, 1000);
    }

    public void onResume() {
        // Only a real pause restarts the tick, so a resume without a prior pause cannot post a
        // second tick loop.
        if (paused && !finished) {
            paused = false;
            // The partial second in progress at the pause is lost: after a resume, the next
            // decrement comes a full second later.
            handler.postDelayed(tick, 1000);
        }
    }

    public void onPause() {
        if (!finished) {
            paused = true;
            handler.removeCallbacks(tick);
        }
    }

    /** Removes the splash without a callback. */
    public void onDestroy() {
        // finished is set first, so any tap that arrives during teardown is ignored.
        finished = true;
        handler.removeCallbacks(tick);
        BaseAdxAd.removeView(rootView);
    }

    private void showSeconds() {
        skipView.setText("Skip " + secondsLeft);
    }

    private void finish(ValretixAds.FinishState state) {
        // The view is removed and the tick cancelled before the listener hears of the dismissal.
        onDestroy();
        listener.onAdsDismissed(blockId, state);
    }
}
