/*
 * Stand-in for the Vungle SDK's Vungle (com.vungle.warren): not the SDK, only the members the project
 * calls. init needs an app id and a context; loadAd needs a finished init and a placement id.
 * playAd is given no activity: as the SDK's own full-screen player sits on top of the app, the
 * stand-in plays a plain video over the app's running activity (read from the framework's activity
 * records), or answers onError when there is none. Its close button ends the play as completed
 * (onAdEnd(placement, true, clicked)).
 */
package com.vungle.warren;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import standin.AdSurface;

public final class Vungle {

    private static volatile boolean initialized;
    private static final Set<String> loaded = Collections.synchronizedSet(new HashSet<String>());

    private Vungle() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void init(final String appId, final Context context, final InitCallback callback) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(appId) || context == null) {
                    callback.onError(new IllegalArgumentException("app id and context are required"));
                    return;
                }
                initialized = true;
                callback.onSuccess();
            }
        });
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                if (!initialized || TextUtils.isEmpty(placementId)) {
                    callback.onError(placementId, new IllegalStateException("sdk not initialized or placement empty"));
                    return;
                }
                loaded.add(placementId);
                callback.onAdLoad(placementId);
            }
        });
    }

    public static boolean canPlayAd(String placementId) {
        return placementId != null && loaded.contains(placementId);
    }

    /**
     * config is never read, so every play looks the same; the Vungle SDK applies the options an
     * AdConfig carries to the play.
     */
    public static void playAd(final String placementId, AdConfig config, final PlayAdCallback callback) {
        AdSurface.post(new Runnable() {
            @Override
            public void run() {
                Activity activity = runningActivity();
                if (activity == null || !loaded.remove(placementId)) {
                    callback.onError(placementId, new IllegalStateException("no ad loaded or no activity"));
                    return;
                }
                final boolean[] clicked = {false};
                AdSurface.overActivity(activity, "Vungle video", new Runnable() {
                    @Override
                    public void run() {
                        clicked[0] = true;
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdEnd(placementId, true, clicked[0]);
                    }
                });
                callback.onAdStart(placementId);
            }
        });
    }

    /** The first live activity in ActivityThread's activity records, or null. */
    private static Activity runningActivity() {
        try {
            Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
            Field records = thread.getClass().getDeclaredField("mActivities");
            records.setAccessible(true);
            for (Object record : ((Map<?, ?>) records.get(thread)).values()) {
                Field field = record.getClass().getDeclaredField("activity");
                field.setAccessible(true);
                Activity activity = (Activity) field.get(record);
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    return activity;
                }
            }
        } catch (Exception e) {
            // no readable records: no activity to play in
        }
        return null;
    }
}
