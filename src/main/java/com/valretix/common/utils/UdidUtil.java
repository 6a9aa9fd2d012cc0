/*
 * Hands the call to DeviceUtil.getUUID, so the id is whatever that method derives.
 */
package com.valretix.common.utils;

import android.content.Context;

public class UdidUtil {

    /** The user id the config request sends: this device's stable id. */
    public static String getUdid(Context context) {
        return DeviceUtil.getUUID(context);
    }
}
