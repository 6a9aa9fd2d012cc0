/*
 * Stand-in for the Adview ad SDK (com.kuaiyou): not the SDK. Only what the project calls.
 * The splash ("spread") is requested when it is constructed and answers on the main looper:
 * onAdRecieveFailed when the app id is empty; otherwise it puts a plain ad view with a close
 * button (tag AdSurface.CLOSE_TAG) in the container and fires onAdRecieved and onAdDisplayed. A
 * click on the ad fires onAdClicked; the close button removes the ad and fires onAdClosedByUser.
 * The stand-in does not count down, so the other close callbacks never fire. destroy removes the
 * ad and stops the callbacks.
 */
package com.kuaiyou.adbid;

import android.app.Activity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.kuaiyou.interfaces.OnAdViewListener;

import standin.AdSurface;

public class AdSpreadBIDView {

    private final Activity activity;
    private final String appId;
    private final ViewGroup container;
    private int notifyType;
    private OnAdViewListener listener;
    private FrameLayout surface;

    public AdSpreadBIDView(Activity activity, String appId, ViewGroup container) {
        this.activity = activity;
        this.appId = appId;
        this.container = container;
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                show();
            }
        });
    }

    public void setSpreadNotifyType(int type) {
        this.notifyType = type;
    }

    public void setOnAdSpreadListener(OnAdViewListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
        if (surface != null) {
            container.removeView(surface);
        }
    }

    private void show() {
        if (listener == null) {
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            listener.onAdRecieveFailed(null, "app id is empty");
            return;
        }
        surface = new FrameLayout(activity);
        surface.addView(AdSurface.adView(activity, "Adview splash ad (stand-in)", new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked(surface);
                }
            }
        }));
        Button close = new Button(activity);
        close.setTag(AdSurface.CLOSE_TAG);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                container.removeView(surface);
                if (listener != null) {
                    listener.onAdClosedByUser();
                }
            }
        });
        surface.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        container.addView(surface, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdRecieved(surface);
        listener.onAdDisplayed(surface);
    }
}
