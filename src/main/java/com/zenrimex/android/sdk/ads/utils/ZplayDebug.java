/*
 * Thin wrappers over android.util.Log at five levels; each writes only when its onOff argument is
 * true, so logging is switched per call site. Messages are built before the check, even when
 * nothing is written.
 */
package com.zenrimex.android.sdk.ads.utils;

import android.util.Log;

/**
 * The native SDK's log: each line is written when its flag is on.
 */
public final class ZplayDebug {
    private ZplayDebug() {
    }

    public static void v(String tag, String msg, boolean onOff) {
        if (onOff) {
            Log.v(tag, msg);
        }
    }

    public static void d(String tag, String msg, boolean onOff) {
        if (onOff) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg, boolean onOff) {
        if (onOff) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg, boolean onOff) {
        if (onOff) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg, boolean onOff) {
        if (onOff) {
            Log.e(tag, msg);
        }
    }
}
