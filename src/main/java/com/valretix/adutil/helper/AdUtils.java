/*
 * Provides static helpers for the ad SDK: resolving the channel id, cutting file names out of
 * download URLs, testing whether the host app is in the foreground, and unpacking a downloaded zip
 * under ValretixAdsConfig.AD_HTML_ROOT_PATH. gunzip uses the URL helpers to map a URL such as
 * ".../pkg/ad.zip" to the local archive "ad.zip" and the extraction folder "ad/". No state is kept
 * between calls.
 */
package com.valretix.adutil.helper;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.Logger;
import com.valretix.common.utils.ZipUtil;

import java.io.File;
import java.util.List;

public class AdUtils {

    private static final String TAG = "ValretixAds_"+AdUtils.class.getSimpleName();
    /**
     * Last-resort channel, used when neither the stored config nor the manifest supplies one, so
     * getChannel never returns null or empty.
     */
    private static final String DEFAULT_CHANNEL = "CURRENT00000";
    private static final String CHANNEL_META_KEY = "MG_CHANNEL_ID";
    private static final String CHANNEL_CONFIG_KEY = "channel_id";

    /**
     * Falls back from the ConfigStore value to the manifest meta-data and then to DEFAULT_CHANNEL.
     * Any exception during the manifest lookup is caught, including a null metaData when the
     * manifest declares none, so the default still applies.
     */
    public static String getChannel(Context context) {
        String channel = ConfigStore.getDefault(context).getConfig(CHANNEL_CONFIG_KEY);
        if (TextUtils.isEmpty(channel)) {
            // 如果本地没有，去清单文件取
            try {
                String packageName = context.getPackageName();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_META_DATA);
                channel = info.metaData.getString(CHANNEL_META_KEY);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(channel)) {
                // 如果清单文件没有，使用默认渠道
                channel = DEFAULT_CHANNEL;
            }
        }
        return channel;
    }

    public static String getFileNameByUrl(String fileUrl) {
        String fileName = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            fileName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1, fileUrl.lastIndexOf("."));
        }
        return fileName;
    }

    public static String getFileAllNameByUrl(String fileUrl) {
        String fileAllName = null;
        if (!TextUtils.isEmpty(fileUrl)) {
            fileAllName = fileUrl.substring(fileUrl.lastIndexOf("/") + 1);
        }
        return fileAllName;
    }

    public static String getFileFormat(String fileName) {
        String format = null;
        if (fileName != null) {
            // Everything after the last dot, e.g. "banner.zip" gives "zip"; a name with no dot is
            // returned whole.
            format = fileName.substring(fileName.lastIndexOf(".") + 1);
        }
        return format;
    }

    /**
     * A null context gives false. Otherwise the flag starts at true and is cleared only when the
     * app's package is found in a foreground process, or in the top activity of a running task.
     */
    public static boolean isAppIsInBackground(Context context) {
        boolean isInBackground = false;
        if (context != null) {
            isInBackground = true;
            try {
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                if (am != null) {
                    // From API 21 the process list with its importance is used; older releases
                    // compare each running task's top activity package.
                    if (Build.VERSION.SDK_INT > 20) {
                        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
                        for (ActivityManager.RunningAppProcessInfo process : processes) {
                            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                                String[] activeProcesses = process.pkgList;
                                for (String processName : activeProcesses) {
                                    if (processName.equals(context.getPackageName())) {
                                        isInBackground = false;
                                    }
                                }
                            }
                        }
                    } else {
                        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1000);
                        for (ActivityManager.RunningTaskInfo info : taskList) {
                            if (info.topActivity.getPackageName().equals(context.getPackageName())) {
                                isInBackground = false;
                            }
                        }
                    }
                }
            } catch (SecurityException e) {
                // A SecurityException or a null list leaves the flag at true, so a failed check
                // reports the app as in the background.
                e.printStackTrace();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            Logger.d(TAG, "isInBackground:" + isInBackground);
        }
        return isInBackground;
    }

    /**
     * Expects the archive to be saved already as AD_HTML_ROOT_PATH plus the URL's file name, and
     * extracts it into a folder named after that name without its extension. A rar extension is
     * only logged, and extraction is still attempted.
     */
    public static void gunzip(String fileUrl) {
        try {
            if ("rar".equals(getFileFormat(fileUrl))) {
                Logger.e(TAG, "The package should be zip instead of rar");
            }
            File zipFile = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + getFileAllNameByUrl(fileUrl));
            if (zipFile.exists()) {
                File output = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + fileUrl.substring(fileUrl.lastIndexOf("/") + 1) + "/");
                if (!output.exists() && !output.isDirectory()) {
                    output.mkdirs();
                }
                // Creates the extraction target before ZipUtil writes into it.
                File file = new File(ValretixAdsConfig.AD_HTML_ROOT_PATH + getFileNameByUrl(fileUrl));
                if (!file.exists()) {
                    file.mkdirs();
                }
                ZipUtil.upZipFile(zipFile, ValretixAdsConfig.AD_HTML_ROOT_PATH + getFileNameByUrl(fileUrl) + "/");
            } else {
                Logger.e(TAG, "lost the zip");
            }
        } catch (Exception e) {
            // Any failure, including a URL without a dot, is logged and swallowed, so the caller
            // gets no result to check.
            e.printStackTrace();
            Logger.e(TAG, "failed to up zip");
        }
    }
}
