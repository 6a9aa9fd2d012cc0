/*
 * Reads screen orientation and pixel size from the context's current resources. isPortrait treats
 * every orientation other than landscape as portrait, which matches
 * NetworkUtils.getScreenDirection.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    public static boolean isPortrait(Context context) {
        return context.getResources().getConfiguration().orientation
                != Configuration.ORIENTATION_LANDSCAPE;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
