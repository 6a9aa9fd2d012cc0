/*
 * Reads the Wi-Fi MAC address from WifiManager's connection info. It returns an empty string when
 * the address is null or when any step throws, for example because a permission is missing or the
 * service is null.
 */
package com.valretix.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.wifi.WifiManager;

public class MacAddressUtil {

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext()
                    .getSystemService(Context.WIFI_SERVICE);
            String mac = wm.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }
}
