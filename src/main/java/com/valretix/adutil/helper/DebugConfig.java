/*
 * Switches SDK debug logging on or off and, for one literal placeholder app key, puts
 * ValretixAdsConfig into test mode.
 */
package com.valretix.adutil.helper;

import com.valretix.ValretixAdsConfig;
import com.valretix.common.utils.Logger;

public class DebugConfig {

    public static void setDebugMode(boolean debug) {
        ValretixAdsConfig.DEBUG_MODE = debug;
        Logger.setDebug(debug);
    }

    public static void setTestEnvironment(boolean test, String gameKey) {
        if (test) {
            // Any other key leaves appMode unchanged even when test is true.
            if ("YOUR_TEST_APP_KEY".equals(gameKey)) {
                ValretixAdsConfig.appMode = ValretixAdsConfig.Mode.MODE_TEST;
            }
        }
    }

}
