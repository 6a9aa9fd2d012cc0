/*
 * Stand-in for the Adview ad SDK's video manager (com.kuaiyou.video): not the SDK, only the members
 * the project calls. requestVideo needs the activity, app id and position id given to the
 * constructor and answers on the main looper; playVideo plays a plain full-screen video over the
 * activity it is given. A click on it is the ad click; its close button ends the play as complete
 * (onVideoFinished, then onVideoClosed).
 */
package com.kuaiyou.video;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdSurface;

public class AdViewVideoManager {

    private final Activity activity;
    private final String appId;
    private final String posId;
    private final AdViewVideoListener listener;
    private boolean ready;

    public AdViewVideoManager(Activity activity, String appId, String posId, AdViewVideoListener listener) {
        this.activity = activity;
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void requestVideo() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(posId)) {
                    ready = false;
                    listener.onVideoFailed("activity, app id and position id are required");
                    return;
                }
                ready = true;
                listener.onVideoReady();
            }
        });
    }

    public void playVideo(final Activity playActivity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!ready || playActivity == null) {
                    listener.onVideoPlayFailed("no video ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(playActivity, "Adview video", new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onVideoFinished();
                        listener.onVideoClosed();
                    }
                });
                listener.onVideoStarted();
            }
        });
    }
}
