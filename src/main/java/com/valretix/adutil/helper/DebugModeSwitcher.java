/*
 * Turns on debug mode and debug logging when a marker file exists at the root of external storage;
 * nothing here ever turns them off.
 */
package com.valretix.adutil.helper;

import android.os.Environment;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.Logger;

import java.io.File;

/**
 * <p>调试模式切换器</p>
 * 通过检查文件存在，开启调试模式
 */
public class DebugModeSwitcher {

    public static void environmentChange() {
        try {
            if (new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/mobgiaddebug.txt").exists()) {
                ValretixAdsConfig.DEBUG_MODE = true;
                Logger.setDebug(true);
            }
        } catch (Exception e) {
            // Storage errors are swallowed and leave the mode unchanged.
            e.printStackTrace();
        }
    }

}
