/*
 * Holds an Activity only through a weak reference, together with a container view and a block id,
 * and declares two callback interfaces: one for load results keyed by block id, and one for
 * display, dismissal, click and error events.
 */
package com.valretix;

import android.app.Activity;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * 维护Activity引用
 */
class AdViewHolder {
    /**
     * Weak, so that holding this object does not keep the Activity from being garbage-collected;
     * get() returns null once the Activity has been collected.
     */
    private WeakReference<Activity> activityRef;
    private String blockId;
    private ViewGroup container;

    private AdViewHolder(Activity activity, ViewGroup container, String blockId) {
        this.activityRef = new WeakReference<>(activity);
        this.container = container;
        this.blockId = blockId;
    }

    private void clearLoadListener() {
        setLoadListener(null);
    }

    private void setLoadListener(AdLoadListener listener) {

    }

    private void clearEventListener() {
        setEventListener(null);
    }

    private void setEventListener(AdEventListener listener) {

    }

    protected interface AdLoadListener {
        void onAdLoaded(String blockId);

        void onAdLoadFailed(String blockId, int errorCode, String msg);
    }

    protected interface AdEventListener {
        void onAdDisplayed();

        void onAdDismissed();

        void onClicked();

        void onAdError(int errorCode, String msg);
    }
}
