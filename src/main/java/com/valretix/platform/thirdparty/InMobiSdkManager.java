/*
 * Keeps one instance for the whole process. Its synchronized init calls InMobiSdk.init only once,
 * so the first caller's activity and account id are the ones used.
 */
package com.valretix.platform.thirdparty;

import android.app.Activity;

import com.inmobi.sdk.InMobiSdk;
import com.valretix.common.utils.Logger;

/**
 * Initialises the InMobi SDK once per process, for all InMobi platforms.
 */
public class InMobiSdkManager {

    private static final String TAG = "ValretixAds_InMobiSdkManager";
    private static final InMobiSdkManager INSTANCE = new InMobiSdkManager();
    private boolean initialized = false;

    public static InMobiSdkManager get() {
        return INSTANCE;
    }

    public synchronized void initInMobiSDK(Activity activity, String accountId) {
        if (!initialized) {
            Logger.d(TAG, "init InMobi SDK, accountId " + accountId);
            InMobiSdk.init(activity, accountId);
            // Set only after init returns, so if init throws, the next call tries again.
            initialized = true;
        }
    }
}
