/*
 * Stand-in for the Lam video SDK's LamVideo (com.lam.video): not the SDK, only the members the
 * project calls. load needs the activity, app key and slot id given to the constructor and answers
 * on the main looper; show plays a plain full-screen video over that activity. A click on it is the
 * ad click; its close button ends the play as complete (onComplete, then onClose).
 */
package com.lam.video;

import android.app.Activity;
import android.text.TextUtils;

import standin.AdSurface;

public class LamVideo {

    private final Activity activity;
    private final String appKey;
    private final String slotId;
    private LamVideoListener listener;
    private boolean ready;

    public LamVideo(Activity activity, String appKey, String slotId) {
        this.activity = activity;
        this.appKey = appKey;
        this.slotId = slotId;
    }

    public void setListener(LamVideoListener listener) {
        this.listener = listener;
    }

    public boolean isReady() {
        return ready;
    }

    public void load() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(slotId)) {
                    ready = false;
                    listener.onError("activity, app key and slot id are required");
                    return;
                }
                ready = true;
                listener.onLoaded();
            }
        });
    }

    public void show() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final LamVideoListener l = listener;
                if (l == null) {
                    return;
                }
                if (!ready) {
                    l.onShowError("no video ready");
                    return;
                }
                ready = false;
                AdSurface.overActivity(activity, "Lam video", new Runnable() {
                    @Override
                    public void run() {
                        l.onClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        l.onComplete();
                        l.onClose();
                    }
                });
                l.onShow();
            }
        });
    }
}
