/*
 * Reports whether the app was first installed on the current calendar day, returned as the string
 * "1" or "0". It compares the day, month and year of the package's firstInstallTime with the
 * present time.
 */
package com.valretix.adutil.helper;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.format.Time;

public class NewUserChecker {

    /**
     * 首次安装日期为今天（或取不到安装信息）时返回"1"，否则返回"0"
     */
    public static String isNewUser(Context context){
        String is_new_user = "";
        PackageManager packageManager = context.getPackageManager();
        Long first_install_time = null;
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            first_install_time = packageInfo.firstInstallTime;

            // Time without an explicit zone uses the device's default zone, so an install made
            // shortly before local midnight counts as new only until that midnight.
            Time currentTime = new Time();
            currentTime.setToNow();

            Time installTime = new Time();
            installTime.set(first_install_time);

            if (currentTime.monthDay == installTime.monthDay &&
                currentTime.month == installTime.month &&
                currentTime.year == installTime.year){
                is_new_user = "1";
            }else {
                is_new_user = "0";
            }

        } catch (PackageManager.NameNotFoundException e) {
            // If the app's own package cannot be found, the user is treated as new.
            is_new_user = "1";
            e.printStackTrace();
        }

        return is_new_user ;
    }

}
