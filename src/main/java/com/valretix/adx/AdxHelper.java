/*
 * Checks for a file by appending the name directly to the interstitial root path, with no
 * separator added. An empty or null name returns false without touching the disk.
 */
package com.valretix.adx;

import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;

import java.io.File;

/**
 * Helpers of the SDK's own (ADX) ads.
 */
public class AdxHelper {

    /** Whether the image {@code fileName} is in the interstitial material folder. */
    public static boolean getImageFileIsExist(String fileName) {
        return !TextUtils.isEmpty(fileName)
                && new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + fileName).exists();
    }
}
