/*
 * Static fields shared across the SDK with no synchronisation; readers such as
 * InterstitialAdManager see null or 0 until init has assigned them.
 */
package com.valretix.core;

import android.content.Context;

/**
 * Process-wide SDK state, set by ValretixAds.init.
 */
public class SdkContext {

    public static Context sApplicationContext;
    public static String sAppKey;
    public static String sSessionId;
    /** When init ran, in ms. */
    public static long sLandingTime;
    /** Server clock minus local clock, in ms. */
    public static long sServerTimeOffset;
}
