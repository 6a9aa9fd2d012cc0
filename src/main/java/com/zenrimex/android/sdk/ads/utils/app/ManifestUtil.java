/*
 * Checks that the host app's manifest declares YumiAdsEventService by asking the package manager
 * for its service info; NameNotFoundException means it is not declared and the answer is false.
 */
package com.zenrimex.android.sdk.ads.utils.app;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;

import com.zenrimex.android.sdk.ads.service.YumiAdsEventService;

public final class ManifestUtil {
    private ManifestUtil() {
    }

    /** Whether the app's manifest declares the event service. */
    public static boolean hasRequiredComponents(Context context) {
        try {
            context.getPackageManager().getServiceInfo(new ComponentName(context, YumiAdsEventService.class), 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
