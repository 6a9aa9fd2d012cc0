/*
 * Connects the SDK to an optional package-checking tool, PackageChecker, when that class is on the
 * classpath. The getInstance singleton registers itself as a config-change observer and as a log
 * observer. initialize builds the level table, prepares a PackageChecker.Builder and then
 * announces config change type 0. notifyConfigChanged builds the checker from that builder once,
 * and only in dev mode. After that, every Logger message is forwarded to PackageChecker with its
 * level translated through levelMap.
 */
package com.valretix.adutil.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseIntArray;

import com.valretix.BuildConfig;
import com.valretix.ValretixAdsConfig;
import com.valretix.ads.checker.PackageChecker;
import com.valretix.common.utils.AppInfoUtil;
import com.valretix.common.utils.Logger;

public class CheckUtil implements ValretixAdsConfig.ConfigChangeObserver, Logger.LogObserver {
    private static final String TAG = "ValretixAds_CheckUtil";
    private static CheckUtil instance;
    private boolean configReady = false;
    private PackageChecker.Builder checkerBuilder;
    /**
     * Static, so the checker is built at most once per process.
     */
    private static boolean checkerBuilt = false;
    /**
     * Stays null until initialize runs with PackageChecker present, which keeps log from calling
     * into the checker before then.
     */
    private static SparseIntArray levelMap;

    private CheckUtil() {
        ValretixAdsConfig.registerObserver(this);
        Logger.registerObserver(this);
    }

    /**
     * Looks PackageChecker up by name so the rest of the SDK keeps working when the checker
     * library is not bundled.
     */
    public static boolean isJarExists(){
        boolean result=false;
        try {
            Class.forName("com.valretix.ads.checker.PackageChecker");
            result=true;
        } catch (ClassNotFoundException e) {
            result=false;
            Logger.w("验包工具无法启动：找不到\"com.valretix.ads.checker.PackageChecker\"");
        }
        return result;
    }

    /**
     * 获取验包工具单例
     *
     * @return 验包工具单例
     */
    public static CheckUtil getInstance() {
        if (instance == null) {
            instance = new CheckUtil();
        }
        return instance;
    }

    /**
     * 设置全局上下文
     *
     * @param context 全局上下文
     */
    public void initialize(Context context) {
        if (CheckUtil.isJarExists()){
            // Two groups of entries: keys 256, 512, 768 and 1024 translate the 0xf00 bits of a log
            // type, and keys 1 to 8 translate its low byte.
            if (levelMap == null) {
                levelMap = new SparseIntArray();
                levelMap.append(256, 512);
                levelMap.append(1024, 768);
                levelMap.append(512, 1024);
                levelMap.append(768, 256);

                levelMap.append(1, 2);
                levelMap.append(2, 2);
                levelMap.append(3, 5);
                levelMap.append(4, 3);
                levelMap.append(5, 4);
                levelMap.append(6, 6);
                levelMap.append(7, 7);
                levelMap.append(8, 8);
            }
            // Stays empty if the package info lookup fails.
            String gameVersion = "";
            try {
                gameVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_CONFIGURATIONS).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

            checkerBuilder = PackageChecker.create(context.getApplicationContext())
                    .setPackageName(context.getPackageName())
                    .setSdkVersion(BuildConfig.VERSION_NAME)
                    .setGameVersion(gameVersion)
                    .setAppName(AppInfoUtil.getAppName(context))
                    .setHeight(550)
                    .setCheckTasksFromAssets("checkTask.json");
            // configReady is set before type 0 is announced, so a callback triggered by that
            // announcement passes the configReady check.
            configReady = true;
            ValretixAdsConfig.notifyConfigChange((short) 0);
        }
    }

    /**
     * Builds only on a type-0 change after initialize, while dev mode is on. checkerBuilt is set
     * even when the builder is null, so no second attempt is made. Every other call only logs a
     * warning.
     */
    @Override
    public void notifyConfigChanged(short type) {
        if (configReady && !checkerBuilt && type == 0
                && ValretixAdsConfig.DEV_MODE_ENABLED) {
            if (checkerBuilder != null) {
                checkerBuilder.build();
            } else {
                Logger.w(TAG, "验包工具创建失败:空配置");
            }
            checkerBuilt = true;
        } else {
            Logger.w(TAG, "验包工具创建失败:非开发者模式或未下发验包状态位");
        }
    }

    @Override
    public void log(int type, String content) {
        // 低8位与0xf00位分别映射后按位或合并；验包工具未初始化时不转发
        if (levelMap != null) {
            // Example: type 0x203 has low byte 3, which maps to 5, and bits 0x200 (512), which map
            // to 1024, giving 5 | 1024 = 1029; a key missing from the map contributes 0.
            PackageChecker.conveyInfo(levelMap.get(type & 0xff) | levelMap.get(type & 0xf00), content);
        }
    }
}
