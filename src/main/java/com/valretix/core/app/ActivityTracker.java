/*
 * Keeps a weak reference to the activity most recently registered for rewarded video and forwards
 * only that activity's resume, pause and destroy to VideoPlatformManager. Each
 * registerVideoActivity call replaces the tracked activity, but the lifecycle callbacks are hooked
 * into the application only once, through the singleton. The weak reference lets a finished
 * activity be collected. On destroy the reference is cleared before the platforms get onDestroy,
 * so nothing more is forwarded for that activity.
 */
package com.valretix.core.app;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.valretix.factory.VideoPlatformManager;

import java.lang.ref.WeakReference;

/**
 * Follows the activity the latest rewarded video was shown from and passes its resume, pause and
 * destroy on to the video platforms (VideoPlatformManager), which need the host's lifecycle.
 */
public class ActivityTracker implements Application.ActivityLifecycleCallbacks {

    private static final ActivityTracker INSTANCE = new ActivityTracker();
    private WeakReference<Activity> videoActivity;
    private boolean registered = false;

    public static ActivityTracker get() {
        return INSTANCE;
    }

    public synchronized void registerVideoActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        videoActivity = new WeakReference<>(activity);
        if (!registered) {
            activity.getApplication().registerActivityLifecycleCallbacks(this);
            registered = true;
        }
    }

    private synchronized boolean isVideoActivity(Activity activity) {
        // The comparison is by identity: a recreated activity, for example after rotation, is a
        // new object and is ignored until it is registered again.
        return videoActivity != null && videoActivity.get() == activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (isVideoActivity(activity)) {
            VideoPlatformManager.getInstance().onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (isVideoActivity(activity)) {
            VideoPlatformManager.getInstance().onPause();
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (isVideoActivity(activity)) {
            // Only the field write is locked; VideoPlatformManager is called outside the lock, so
            // its work never holds the tracker's monitor.
            synchronized (this) {
                videoActivity = null;
            }
            VideoPlatformManager.getInstance().onDestroy();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
