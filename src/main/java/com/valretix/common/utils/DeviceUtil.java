/*
 * Gathers device and network facts for the SDK. Most readers return a value rather than throwing,
 * with an empty string, false or "none" for whatever cannot be read.
 */
package com.valretix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;

import java.util.UUID;

public class DeviceUtil {

    /** Keeps letters, digits, '-', '_' and '.'; null becomes "". */
    public static String stringClean(String s) {
        // For example, "My Phone 2 (x)" becomes "MyPhone2x".
        return s == null ? "" : s.replaceAll("[^A-Za-z0-9._-]", "");
    }

    public static String getIMEI(Context context) {
        return NetworkUtils.getIMEI(context);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIMSI(Context context) {
        // Any exception, such as a missing permission or service, gives an empty string, and so
        // does a null id.
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Exception e) {
            return "";
        }
    }

    /** A stable id of this device, derived from its Android id. */
    public static String getUUID(Context context) {
        // nameUUIDFromBytes gives a name-based UUID, so the same Android id always yields the same
        // string.
        return UUID.nameUUIDFromBytes(NetworkUtils.getAndroidId(context).getBytes()).toString();
    }

    public static boolean checkPermission(Context context, String permission) {
        // The check covers the calling process or this app, so it is true when the host app holds
        // the permission.
        return context.checkCallingOrSelfPermission(permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            // Only whether the package manager knows the package matters; the returned info is
            // discarded.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** "wifi", "mobile" or "none". */
    public static String getSimpleNetwork(Context context) {
        // Every other network type, including no network, maps to "none".
        switch (NetworkUtil.getNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }
}
