/*
 * Stand-in for the Unity Ads SDK's UnityAds (com.unity3d.ads): not the SDK, only the members the
 * project's Unity wrapper calls. initialize keeps the game id and the listener; load needs both and
 * a placement id, and answers on the main looper. show plays a plain full-screen video over the
 * given activity: a click on it is the ad click, its close button ends the play as completed.
 */
package com.unity3d.ads;

import android.app.Activity;
import android.text.TextUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import standin.AdSurface;

public final class UnityAds {

    /** How a play ended. */
    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public interface Listener {
        void onLoaded(String placementId);

        void onError(String placementId, String message);

        void onStart(String placementId);

        void onClick(String placementId);

        void onFinish(String placementId, FinishState state);
    }

    private static String gameId;
    private static Listener listener;
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    private UnityAds() {
    }

    public static void initialize(Activity activity, String id, Listener l) {
        gameId = activity == null ? null : id;
        listener = l;
    }

    public static boolean isReady(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    public static void load(final String placementId) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(gameId) || TextUtils.isEmpty(placementId)) {
                    listener.onError(placementId, "not initialized, or placement id empty");
                    return;
                }
                loaded.add(placementId);
                listener.onLoaded(placementId);
            }
        });
    }

    public static void show(final Activity activity, final String placementId) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                final Listener l = listener;
                if (l == null) {
                    return;
                }
                if (activity == null || !loaded.remove(placementId)) {
                    l.onFinish(placementId, FinishState.ERROR);
                    return;
                }
                AdSurface.overActivity(activity, "Unity video", new Runnable() {
                    @Override
                    public void run() {
                        l.onClick(placementId);
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        // Every close reports COMPLETED, so SKIPPED never reaches the listener in
                        // this stub; Unity Ads reports SKIPPED when the viewer skips a skippable
                        // video.
                        l.onFinish(placementId, FinishState.COMPLETED);
                    }
                });
                l.onStart(placementId);
            }
        });
    }
}
