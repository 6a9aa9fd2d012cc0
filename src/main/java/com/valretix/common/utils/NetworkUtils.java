/*
 * Gathers device and network facts as plain strings and numbers for the requests and reports, each
 * method reading one Android service or resource on its own. Identifier lookups fall back to an
 * empty string instead of null or an exception. The network type reuses NetworkUtil's enum by its
 * ordinal.
 */
package com.valretix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebSettings;

/**
 * Device and network values as the config requests and the reports send them.
 */
public class NetworkUtils {

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Exception e) {
            // WebSettings can throw, for example when WebView is unavailable; the JVM's http.agent
            // property stands in, or "" when that is unset.
            return System.getProperty("http.agent", "");
        }
    }

    /** {width, height} in pixels. */
    public static int[] getResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 0 unknown, 1 China Mobile, 2 China Unicom, 3 China Telecom. */
    public static int getOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // A device without a telephony service, or one whose SIM operator is null, reports 0; any
        // operator string not listed below also falls through to 0.
        String op = tm == null ? null : tm.getSimOperator();
        if (op == null) {
            return 0;
        }
        switch (op) {
            case "46000":
            case "46002":
            case "46007":
                return 1;
            case "46001":
            case "46006":
                return 2;
            case "46003":
            case "46005":
            case "46011":
                return 3;
            default:
                return 0;
        }
    }

    /** 0 no network, 1 Wi-Fi, 2 mobile. */
    public static int getNetworkType(Context context) {
        // This relies on the enum's order, NONE to 0, WIFI to 1 and MOBILE to 2, which matches the
        // documented codes.
        return NetworkUtil.getNetworkType(context).ordinal();
    }

    /** 1 portrait, 2 landscape. */
    public static int getScreenDirection(Context context) {
        // Any orientation other than landscape, undefined included, counts as portrait.
        return context.getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1;
    }

    /** The screen diagonal in inches. */
    public static double getPhysicalScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Pixels divided by dots per inch give inches per side; for example, 1080 px at 420 dpi is
        // about 2.57 in.
        double w = dm.widthPixels / (double) dm.xdpi;
        double h = dm.heightPixels / (double) dm.ydpi;
        // The result is rounded to one decimal: a diagonal of 6.047 becomes round(60.47) = 60,
        // then 6.0.
        return Math.round(Math.sqrt(w * w + h * h) * 10) / 10.0;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            // Exceptions from a missing permission or an absent telephony service are caught below
            // and become an empty string.
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
