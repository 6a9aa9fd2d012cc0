/*
 * Stand-in for the Centrixlink ad SDK (com.centrixlink.SDK): not the SDK. Only what the project
 * calls. One shared instance. startWithAppID keeps the app id and secret and loads a video ad:
 * on the main looper every registered listener hears centrixLinkAdPlayability, true unless the id
 * or secret is empty. The ad stays playable after a show. playAD (on the main looper) fails with centrixLinkVideoADShowFail ("error") when nothing is
 * playable; else it puts a plain full-screen ad over the activity and fires WillShow and DidShow;
 * a click fires centrixLinkVideoADAction; there is no video, so the close button ends it as played:
 * centrixLinkVideoADClose with "playFinished" true. playSplashAD (on the main looper) fails with
 * centrixlinkSplashADShowFail when the SDK was not started with an id and secret; else it puts a
 * plain ad view with a skip button (tag AdSurface.CLOSE_TAG) in the container and fires DidShow; a
 * click fires centrixlinkSplashADAction; the skip button removes it and fires
 * centrixlinkSplashADSkip then centrixlinkSplashADClosed. Nothing pays.
 */
package com.centrixlink.SDK;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.AdSurface;

public class Centrixlink {

    private static Centrixlink instance;

    private final List<CentrixlinkVideoADListener> listeners = new ArrayList<CentrixlinkVideoADListener>();
    private String appId;
    private String appSecret;
    private boolean playable;
    private Object debugCallBack;

    private Centrixlink() {
    }

    public static Centrixlink sharedInstance() {
        if (instance == null) {
            instance = new Centrixlink();
        }
        return instance;
    }

    public void startWithAppID(Activity activity, String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                playable = started();
                for (CentrixlinkVideoADListener l : new ArrayList<CentrixlinkVideoADListener>(listeners)) {
                    l.centrixLinkAdPlayability(playable);
                }
            }
        });
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        listeners.add(listener);
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        listeners.remove(listener);
    }

    public void setDebugCallBack(Object callBack) {
        this.debugCallBack = callBack;
    }

    public boolean isAdPlayable() {
        return playable;
    }

    public void playAD(final Activity activity) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final List<CentrixlinkVideoADListener> ls = new ArrayList<CentrixlinkVideoADListener>(listeners);
                if (!playable) {
                    Map<String, Object> info = new HashMap<String, Object>();
                    info.put("error", "no playable ad");
                    for (CentrixlinkVideoADListener l : ls) {
                        l.centrixLinkVideoADShowFail(info);
                    }
                    return;
                }
                for (CentrixlinkVideoADListener l : ls) {
                    l.centrixLinkVideoADWillShow(new HashMap<String, Object>());
                }
                AdSurface.overActivity(activity, "Centrixlink video ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        for (CentrixlinkVideoADListener l : ls) {
                            l.centrixLinkVideoADAction(new HashMap<String, Object>());
                        }
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        Map<String, Object> info = new HashMap<String, Object>();
                        info.put("playFinished", Boolean.TRUE);
                        for (CentrixlinkVideoADListener l : ls) {
                            l.centrixLinkVideoADClose(info);
                        }
                    }
                });
                for (CentrixlinkVideoADListener l : ls) {
                    l.centrixLinkVideoADDidShow(new HashMap<String, Object>());
                }
            }
        });
    }

    public void playSplashAD(final Activity activity, final ViewGroup container,
            final SplashADEventListener listener) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!started()) {
                    listener.centrixlinkSplashADShowFail(new AD_PlayError("app id or secret is empty"));
                    return;
                }
                final FrameLayout surface = new FrameLayout(activity);
                surface.addView(AdSurface.adView(activity, "Centrixlink splash ad (stand-in)", new Runnable() {
                    @Override
                    public void run() {
                        listener.centrixlinkSplashADAction(new HashMap<String, Object>());
                    }
                }));
                Button skip = new Button(activity);
                skip.setTag(AdSurface.CLOSE_TAG);
                skip.setText("Skip");
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        container.removeView(surface);
                        listener.centrixlinkSplashADSkip(new HashMap<String, Object>());
                        listener.centrixlinkSplashADClosed(new HashMap<String, Object>());
                    }
                });
                surface.addView(skip, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
                container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                listener.centrixlinkSplashADDidShow(new HashMap<String, Object>());
            }
        });
    }

    private boolean started() {
        return !TextUtils.isEmpty(appId) && !TextUtils.isEmpty(appSecret);
    }
}
