/*
 * Plugs the Adview video into SdkVideoPlatform. load creates a new AdViewVideoManager for the app
 * and position id, with a listener that passes every SDK event to the base class's ad... methods,
 * then requests the video. isReady and play use the manager of the latest load. play needs the
 * activity, which the base class passes on from show.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.kuaiyou.video.AdViewVideoListener;
import com.kuaiyou.video.AdViewVideoManager;

/**
 * Adapter over the Adview video. Each preload requests a video through a new AdViewVideoManager for
 * its position; show plays the ready one over the given activity. The end of the video counts as
 * the reward.
 */
public class AdviewVideoPlatform extends SdkVideoPlatform {

    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.kuaiyou.video.AdViewVideoManager";
    private static final String LOG_TAG = "ValretixAds_AdviewVideo";

    /**
     * Replaced on every preload; null until the first one.
     */
    private AdViewVideoManager videoManager;

    public AdviewVideoPlatform() {
        super(NAME, VERSION, CLASS_NAME, LOG_TAG, "Adview", "app id and position id");
    }

    @Override
    protected void load(Activity activity, String appId, String posId) {
        videoManager = new AdViewVideoManager(activity, appId, posId, new AdViewVideoListener() {
            @Override
            public void onVideoReady() {
                adLoaded();
            }

            @Override
            public void onVideoFailed(String message) {
                adLoadFailed(message);
            }

            @Override
            public void onVideoStarted() {
                adStarted();
            }

            @Override
            public void onVideoPlayFailed(String message) {
                adPlayFailed(message);
            }

            @Override
            public void onVideoClicked() {
                adClicked();
            }

            @Override
            public void onVideoFinished() {
                // The end of the video sets the reward flag, so a close before this callback is
                // reported as a skip by adClosed.
                adRewarded();
            }

            @Override
            public void onVideoClosed() {
                adClosed();
            }
        });
        videoManager.requestVideo();
    }

    @Override
    protected boolean isReady() {
        // The null check keeps this false before the first preload.
        return videoManager != null && videoManager.isReady();
    }

    @Override
    protected void play(Activity activity) {
        // Reached only when status is 2 and isReady is true.
        videoManager.playVideo(activity);
    }
}
