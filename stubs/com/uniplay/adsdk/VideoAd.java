/*
 * Stand-in for the Uniplay SDK's VideoAd (com.uniplay.adsdk): not the SDK, only the members the
 * project calls. loadVideoAd needs the activity and app key given to init; playVideoAd plays a plain
 * full-screen video over that activity. A click on it is the landing-page click; its close button
 * ends the play as complete (onVideoAdComplete, then onVideoAdClose).
 */
package com.uniplay.adsdk;

import android.app.Activity;
import android.text.TextUtils;

import com.uniplay.adsdk.imp.OnVideoLPGListener;

import standin.AdSurface;

public class VideoAd {

    private static VideoAd instance;

    private Activity activity;
    private String appKey;
    private VideoAdListener listener;
    private OnVideoLPGListener lpgListener;
    private boolean ready;

    private VideoAd() {
    }

    public static synchronized VideoAd getInstance() {
        if (instance == null) {
            instance = new VideoAd();
        }
        return instance;
    }

    public VideoAd init(Activity activity, String appKey, VideoAdListener listener) {
        this.activity = activity;
        this.appKey = appKey;
        this.listener = listener;
        this.ready = false;
        return this;
    }

    public void setOnLPGClickListener(OnVideoLPGListener listener) {
        this.lpgListener = listener;
    }

    public void loadVideoAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (activity == null || TextUtils.isEmpty(appKey)) {
                    ready = false;
                    listener.onVideoAdFailed("activity and app key are required");
                    return;
                }
                ready = true;
                listener.onVideoAdReady();
            }
        });
    }

    public void playVideoAd() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final VideoAdListener l = listener;
                if (!ready) {
                    l.onVideoAdFailed("no video ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(activity, "Uniplay video", new Runnable() {
                    @Override
                    public void run() {
                        if (lpgListener != null) {
                            lpgListener.onVideoLPGClickListener();
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        l.onVideoAdComplete();
                        l.onVideoAdClose();
                    }
                });
                l.onVideoAdStart();
            }
        });
    }
}
