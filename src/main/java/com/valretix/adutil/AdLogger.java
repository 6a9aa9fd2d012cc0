/*
 * Writes errors to the Android log under the SDK's tag. String.valueOf turns a null message into
 * "null" instead of failing.
 */
package com.valretix.adutil;

import android.util.Log;

/**
 * Error lines that are logged whether or not debug mode is on.
 */
public class AdLogger {

    private static final String TAG = "ValretixAds";

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
