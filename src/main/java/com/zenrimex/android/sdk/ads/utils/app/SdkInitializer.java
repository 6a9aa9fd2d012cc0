/*
 * Holds the application context in a static field; getContext returns null until init runs, and
 * keeping the application context means no activity is held.
 */
package com.zenrimex.android.sdk.ads.utils.app;

import android.content.Context;

/**
 * Keeps the application context for the helpers that are given none.
 */
public final class SdkInitializer {
    private static Context appContext;

    private SdkInitializer() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public static Context getContext() {
        return appContext;
    }
}
