/*
 * Reads the host app's display name and version name from the package manager, giving an empty
 * string rather than null.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {

    public static String getAppName(Context context) {
        CharSequence label = context.getApplicationInfo().loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    /**
     * A missing package or a null version name both give an empty string.
     */
    public static String getVersionName(Context context) {
        try {
            String name = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
