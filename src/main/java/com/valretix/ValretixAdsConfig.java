/*
 * Holds mutable static settings read across the SDK: material folders, server bases, debug and
 * developer flags, the two third-party init flags and the app mode. Observers register once each
 * and are told of changes by a type code. notifyConfigChange calls them on a copy, outside the
 * lock.
 */
package com.valretix;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide settings and flags of the SDK.
 */
public class ValretixAdsConfig {

    /** Material folders, each ending in "/"; ValretixAds.init places them under the app's storage. */
    public static String AD_SPLASH_ROOT_PATH;
    public static String AD_HTML_ROOT_PATH;
    public static String AD_INTERSTITIAL_ROOT_PATH;
    public static String AD_NATIVE_ROOT_PATH;
    public static String AD_VIDEO_ROOT_PATH;

    /** Config server, ending in "/". */
    public static String CONFIG_HOST = "https://adx.valretix.com/";
    /** Report server, ending in "/". */
    public static String STAT_HOST = "https://stat.valretix.com/";

    public static boolean DEBUG_MODE = false;
    /** Set when the config server switches the developer mode on. */
    public static boolean DEV_MODE_ENABLED = false;

    /** "SDK already initialised" flags of the shared third-party SDKs. */
    public static boolean toutiaoStatus = false;
    public static boolean mobvistaStatus = false;

    public static Mode appMode = Mode.MODE_RELEASE;

    public enum Mode {
        MODE_RELEASE, MODE_TEST
    }

    public interface ConfigChangeObserver {
        /** @param type 0: the developer mode changed */
        void notifyConfigChanged(short type);
    }

    /**
     * Guarded by the class lock. Notification reads it only through a copy.
     */
    private static final List<ConfigChangeObserver> observers = new ArrayList<>();

    public static synchronized void registerObserver(ConfigChangeObserver observer) {
        // Null observers and observers already registered are ignored, so each one is notified
        // once per change.
        if (observer != null && !observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public static void notifyConfigChange(short type) {
        List<ConfigChangeObserver> copy;
        synchronized (ValretixAdsConfig.class) {
            // Copying under the lock and notifying outside it lets a callback call
            // registerObserver without a ConcurrentModificationException or holding the lock
            // during callbacks.
            copy = new ArrayList<>(observers);
        }
        for (ConfigChangeObserver observer : copy) {
            observer.notifyConfigChanged(type);
        }
    }
}
