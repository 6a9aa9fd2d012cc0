/*
 * Stand-in for the Oneway SDK's OnewaySdk (mobi.oneway.sdk): not the SDK, only the members the
 * project calls. It keeps the activity and key that configure sets, for OWRewardedAd.
 */
package mobi.oneway.sdk;

import android.app.Activity;
import android.text.TextUtils;

public final class OnewaySdk {

    private static boolean debugMode;
    private static Activity activity;
    private static String key;

    private OnewaySdk() {
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void configure(Activity act, String publishKey) {
        activity = act;
        key = publishKey;
    }

    static boolean isConfigured() {
        return activity != null && !TextUtils.isEmpty(key);
    }
}
