/*
 * Plugs the Lam video into SdkVideoPlatform. load makes a new LamVideo for the app key and slot
 * id, forwards each of its callbacks to the base class's ad... methods, and starts loading.
 * isReady and play use the object of the latest load, and the base class calls them on the UI
 * thread.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.lam.video.LamVideo;
import com.lam.video.LamVideoListener;

/**
 * Adapter over the Lam video. Each preload loads a new LamVideo for its slot; show plays the ready
 * one. The end of the video counts as the reward.
 */
public class LmjoyVideo extends SdkVideoPlatform {

    public static final String NAME = "Lmjoy";
    public static final String VERSION = "2.0.1";
    public static final String CLASS_NAME = "com.lam.video.LamVideo";
    private static final String LOG_TAG = "ValretixAds_LmjoyVideo";

    /**
     * Replaced on every preload; null until the first one.
     */
    private LamVideo lamVideo;

    public LmjoyVideo() {
        super(NAME, VERSION, CLASS_NAME, LOG_TAG, "Lmjoy video", "app key and slot id");
    }

    @Override
    protected void load(Activity activity, String appKey, String slotId) {
        lamVideo = new LamVideo(activity, appKey, slotId);
        lamVideo.setListener(new LamVideoListener() {
            @Override
            public void onLoaded() {
                adLoaded();
            }

            @Override
            public void onError(String message) {
                adLoadFailed(message);
            }

            @Override
            public void onShow() {
                adStarted();
            }

            @Override
            public void onShowError(String message) {
                adPlayFailed(message);
            }

            @Override
            public void onClick() {
                adClicked();
            }

            @Override
            public void onComplete() {
                // Completion stands in for the reward, so closing before it counts as a skip.
                adRewarded();
            }

            @Override
            public void onClose() {
                adClosed();
            }
        });
        lamVideo.load();
    }

    @Override
    protected boolean isReady() {
        // The null check keeps this false before the first preload.
        return lamVideo != null && lamVideo.isReady();
    }

    @Override
    protected void play(Activity activity) {
        // Reached only when status is 2 and isReady is true.
        lamVideo.show();
    }
}
