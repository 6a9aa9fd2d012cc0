/*
 * Starts the SDK and reports whether that has happened. init checks its arguments, then fills
 * SdkContext with the application context, the key, a fresh session id and the start time. It sets
 * and creates the material folders in ValretixAdsConfig, then starts storage, checks, reporting
 * and a server-time request. A connectivity receiver is registered once per application context
 * and forwards every connectivity action to the native, video and interstitial managers. sdkReady
 * is set last, so isSdkReady turns true only after all of these steps have returned.
 */
package com.valretix;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.text.TextUtils;

import com.valretix.adutil.helper.CheckUtil;
import com.valretix.adutil.helper.DebugModeSwitcher;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.HttpHelper;
import com.valretix.common.utils.LocalStorage;
import com.valretix.common.utils.Logger;
import com.valretix.core.SdkContext;
import com.valretix.core.splash.InterstitialAdManager;
import com.valretix.core.splash.NativeAdManager;
import com.valretix.core.splash.VideoAdManager;

import java.io.File;
import java.util.UUID;

/**
 * The SDK's start: a host app calls {@link #init} once before it shows any ad.
 */
public class ValretixAds {

    private static final String TAG = "ValretixAds";
    /**
     * volatile so that isSdkReady, which is not synchronized, sees the write made inside init from
     * any thread.
     */
    private static volatile boolean sdkReady = false;
    /** The application context the connectivity receiver is registered on. */
    private static Context receiverContext;

    /** How a full-screen ad ended. */
    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    /**
     * Starts the SDK for {@code appKey}: its context and session, storage, reports, server clock
     * and the connectivity events of the ad managers.
     */
    public static synchronized void init(Context context, String appKey) {
        // Fails before any shared state is touched, so a bad call leaves an earlier init intact.
        if (context == null || TextUtils.isEmpty(appKey)) {
            throw new IllegalArgumentException("context and appKey are required");
        }
        // The application context is kept instead of the caller's, so an Activity passed in is not
        // held beyond its own life.
        Context appContext = context.getApplicationContext();
        SdkContext.sApplicationContext = appContext;
        SdkContext.sAppKey = appKey;
        // Every init call makes a new session id and landing time, so a repeated init starts a new
        // session.
        SdkContext.sSessionId = UUID.randomUUID().toString();
        SdkContext.sLandingTime = System.currentTimeMillis();

        // The folders sit under external storage, and each path ends in '/', so file names can be
        // appended directly. mkdirs simply returns false for a folder that already exists.
        String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ValretixAds/";
        ValretixAdsConfig.AD_SPLASH_ROOT_PATH = root + "splash/";
        ValretixAdsConfig.AD_HTML_ROOT_PATH = root + "html/";
        ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH = root + "interstitial/";
        ValretixAdsConfig.AD_NATIVE_ROOT_PATH = root + "native/";
        ValretixAdsConfig.AD_VIDEO_ROOT_PATH = root + "video/";
        for (String folder : new String[]{ValretixAdsConfig.AD_SPLASH_ROOT_PATH,
                ValretixAdsConfig.AD_HTML_ROOT_PATH, ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH,
                ValretixAdsConfig.AD_NATIVE_ROOT_PATH, ValretixAdsConfig.AD_VIDEO_ROOT_PATH}) {
            new File(folder).mkdirs();
        }

        LocalStorage.getInstance(appContext, "ValretixAds");
        DebugModeSwitcher.environmentChange();
        CheckUtil.getInstance().initialize(appContext);
        AdReporter.getInstance().init(appContext, appKey);
        HttpHelper.getInstance().getServerTime();

        // Registers only when the application context differs from the last one, so a repeated
        // init with the same context adds no second receiver.
        if (receiverContext != appContext) {
            receiverContext = appContext;
            appContext.registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    String action = intent.getAction();
                    NativeAdManager.get().onMessageReceived(action);
                    VideoAdManager.get().onMessageReceived(action);
                    InterstitialAdManager.get().onMessageReceived(action);
                }
            }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
        // Reached only if every step above returned; an exception leaves the SDK not ready.
        sdkReady = true;
        Logger.i(TAG, "ValretixAds " + BuildConfig.VERSION_NAME + " is ready, appKey " + appKey);
    }

    /** Whether {@link #init} has run. */
    public static boolean isSdkReady() {
        return sdkReady;
    }
}
