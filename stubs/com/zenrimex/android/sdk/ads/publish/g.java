/*
 * Stand-in for the Yumi SDK's obfuscated rewarded-media class com.zenrimex.android.sdk.ads.publish.g:
 * not the SDK (nor the project's own code), only the members the project calls. There is no load
 * callback: requestYumiMedia prepares a video when the activity and placement id are given, and
 * isMediaPrepared answers from that; after each close the next video is prepared the same way.
 * showMedia plays a plain full-screen video over the activity given to the constructor; its close
 * button ends the play as complete (onMediaIncentived, then onMediaClosed), or, when a test set
 * {@link #closedBeforeEnd}, as closed before its end (onMediaClosed alone).
 */
package com.zenrimex.android.sdk.ads.publish;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.zenrimex.android.sdk.ads.publish.b.c;

import standin.AdSurface;

public class g {

    private final Activity activity;
    private final String placementId;
    private c listener;
    private boolean prepared;
    private boolean destroyed;
    private View surface;

    /** Set by a test: the user closes the video before its end. */
    public static boolean closedBeforeEnd;

    public g(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setMediaEventListner(c listener) {
        this.listener = listener;
    }

    public void requestYumiMedia() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                prepared = !destroyed && activity != null && !TextUtils.isEmpty(placementId);
            }
        });
    }

    public boolean isMediaPrepared() {
        return prepared;
    }

    public void showMedia() {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!prepared) {
                    return;
                }
                prepared = false;
                surface = AdSurface.overActivity(activity, "Yumi video", new Runnable() {
                    @Override
                    public void run() {
                        listener.onMediaClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        surface = null;
                        if (!closedBeforeEnd) {
                            listener.onMediaIncentived();
                        }
                        listener.onMediaClosed();
                        requestYumiMedia();
                    }
                });
                listener.onMediaExposure();
            }
        });
    }

    /** Removes a video still shown and prepares no more. */
    public void onDestory() {
        destroyed = true;
        prepared = false;
        if (surface != null && surface.getParent() != null) {
            ((ViewGroup) surface.getParent()).removeView(surface);
        }
        surface = null;
    }
}
