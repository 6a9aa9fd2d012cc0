/*
 * Classifies the device's active network through ConnectivityManager as none, Wi-Fi, or any other
 * connected type counted as mobile. Both public methods share activeNetwork, which yields null
 * when the service or the active network is missing, and both treat that null as disconnected.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    public enum NetworkType {
        /**
         * The declaration order matters: NetworkUtils.getNetworkType returns the ordinal, so NONE
         * is 0, WIFI is 1 and MOBILE is 2.
         */
        NETWORK_NONE, NETWORK_WIFI, NETWORK_MOBILE
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static NetworkType getNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected()) {
            return NetworkType.NETWORK_NONE;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? NetworkType.NETWORK_WIFI
                : NetworkType.NETWORK_MOBILE;
    }
}
