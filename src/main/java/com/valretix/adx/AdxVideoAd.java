/*
 * A singleton rewarded video built on BaseAdxAd. init keeps the activity weakly and stores the
 * listener, and setUp starts loading; onReady and onFailed forward the result with the ad's block
 * id. show takes readyAd, clears it, tears down any earlier playback and builds a full-screen
 * overlay whose VideoView plays the local file. Listeners report the show once on the first
 * prepare, the reward on completion, a failure on error, a click on a tap of the overlay, and the
 * close on the corner button. adView and videoView hold the current overlay so that onDestroy can
 * stop and remove it from any of these paths.
 */
package com.valretix.adx;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.listener.AdxVideoListener;
import com.valretix.common.utils.Logger;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * The own rewarded video. A load takes the DSP video ad (its video and HTML material through
 * AdCacheManager); show plays the video in a VideoView over the host activity with a close
 * control. A tap is a click, the end of the video the reward ("08", the DSP's video-end URLs).
 */
public class AdxVideoAd extends BaseAdxAd {

    private static final String TAG = "ValretixAds_AdxVideoAd";

    private static AdxVideoAd instance;

    private AdxVideoListener listener;
    /**
     * Weak so the singleton does not keep the init activity alive; callbacks get null once it is
     * collected. It starts empty, so get() returns null before init.
     */
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private FrameLayout adView;
    private VideoView videoView;

    private AdxVideoAd() {
        super(1);
    }

    public static synchronized AdxVideoAd getInstance() {
        if (instance == null) {
            instance = new AdxVideoAd();
        }
        return instance;
    }

    public void init(Activity activity, String appKey, AdxVideoListener listener) {
        Logger.i(TAG, "init: " + appKey);
        this.activityRef = new WeakReference<>(activity);
        this.listener = listener;
        setUp(activity, appKey, null);
    }

    @Override
    protected void onReady(AdData.AdInfo adInfo) {
        listener.onAdLoaded(activityRef.get(), adInfo.getpBlockId());
    }

    @Override
    protected void onFailed(AdData.AdInfo adInfo, String msg) {
        Logger.w(TAG, "load failed: " + msg);
        listener.onAdFailed(activityRef.get(), adInfo == null ? "" : adInfo.getpBlockId(),
                ValretixAdsError.INTERNAL_ERROR);
    }

    /** Whether a loaded video is on disk. */
    public boolean getCacheReady(Activity activity) {
        // No loaded ad, or a video file not on disk, gives false.
        String path = videoPath(readyAd);
        return path != null && new File(path).exists();
    }

    /** Plays the loaded video over {@code activity}; events carry {@code blockId}. */
    public void show(final Activity activity, final String blockId) {
        final AdData.AdInfo adInfo = readyAd;
        String path = videoPath(adInfo);
        // On this path readyAd stays set, so a later show can try again.
        if (path == null || !new File(path).exists()) {
            listener.onPlayFailed(activity, blockId);
            return;
        }
        readyAd = null;
        // Any earlier overlay is stopped and removed first, so only one video plays at a time.
        onDestroy();
        final FrameLayout root = overlay(activity, Color.BLACK);
        final VideoView video = new VideoView(activity);
        root.addView(video, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        adView = root;
        videoView = video;
        video.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Per show call, so the show is reported once even if onPrepared fires again.
            private boolean shown;

            @Override
            public void onPrepared(MediaPlayer mp) {
                if (!shown) {
                    shown = true;
                    report(adInfo, blockId, "05", adInfo.getEventTraking().getReportDataShowUrls());
                    listener.onAdShow(activity, blockId);
                }
            }
        });
        video.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                report(adInfo, blockId, "08", adInfo.getEventTraking().getReportDataVideoEndUrls());
                listener.onAdReward(activity, blockId);
            }
        });
        video.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                Logger.w(TAG, "play error: " + what + " " + extra);
                // The overlay is removed before onPlayFailed. Returning true marks the error as
                // handled, so VideoView shows no error dialog of its own and does not go on to
                // call onCompletion.
                onDestroy();
                listener.onPlayFailed(activity, blockId);
                return true;
            }
        });
        // The click listener is set on the overlay root, not on the VideoView.
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                click(activity, adInfo, blockId);
                listener.onAdClick(activity, blockId);
            }
        });
        addCornerButton(root, "Close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDestroy();
                report(adInfo, blockId, "07", null);
                listener.onAdClose(activity, blockId);
            }
        });
        // All listeners are attached before the path is set and playback starts, so no event is
        // missed.
        video.setVideoPath(path);
        video.start();
    }

    /** Stops and removes a playing video, without a callback. */
    public void onDestroy() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        removeView(adView);
        // Both fields are cleared, so the next show starts with no overlay to tear down.
        adView = null;
    }

    /**
     * Static and null-safe, so getCacheReady and show can pass readyAd when no ad is loaded.
     */
    private static String videoPath(AdData.AdInfo adInfo) {
        return adInfo == null ? null
                : localPath(ValretixAdsConfig.AD_VIDEO_ROOT_PATH, adInfo.getExtraInfo().getVideoUrl());
    }
}
