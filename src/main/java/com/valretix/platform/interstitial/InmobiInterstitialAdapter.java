/*
 * Adapts the InMobi interstitial SDK to the platform's adapter contract. preload checks its
 * arguments, creates one InMobiInterstitial on the UI thread and starts a load. show displays the
 * ad once it is ready, and getStatusCode returns the status field. The InMobi callbacks below move
 * status between 0 idle, 1 loading, 2 ready, 3 shown and 4 failed, report each step through
 * reportEvent, and pass it on to the AdStatusListener saved by preload. A successful preload has
 * to come before show, because show does nothing until interstitialAd exists and reports that it
 * is ready.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.thirdparty.InMobiSdkManager;
import com.valretix.platform.base.ParameterMessages;

import java.util.Map;

/**
 * The adapter registers itself as the InMobi listener, so every load, display and click event for
 * interstitialAd lands in the callback methods of this same instance.
 */
public class InmobiInterstitialAdapter extends BaseInterstitialAdapter implements InMobiInterstitial.InterstitialAdListener2 {
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiInterstitial";
    private static final String LOG_TAG = "ValretixAds_InmobiInterstitial";

    /**
     * Created only while null, in the first preload task that reaches the UI thread, and then
     * reused by every later preload and show.
     */
    private InMobiInterstitial interstitialAd;
    private Activity activity;
    private AdStatusListener listener;
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int status = 0;
    private String appKey = "";
    private String blockId = "";
    /**
     * The platform's own block id. Every report and listener call is tagged with it, and show
     * overwrites it when given a non-empty value.
     */
    private String ourBlockId = "";
    /**
     * Numeric form of blockId, parsed in preload and handed to the InMobiInterstitial constructor.
     */
    private long placementId;
    private static final int MAX_LENGTH = 256;
    private int maxRetry = 3;
    private Handler handler = null;


    /**
     * Restores maxRetry to 3. It is called on each preload that passes its checks and after each
     * successful load.
     */
    private void resetRetryCount() {
        maxRetry = 3;
    }

    public InmobiInterstitialAdapter() {

    }

    /**
     * The checks run in this order: the InMobi class is on the classpath; activity, appKey and
     * blockId are present; blockId parses as a long; ourBlockId is present. The first check that
     * fails reports onAdFailed and returns, so fields set by earlier checks stay set. The load
     * itself is posted to the UI thread.
     */
    @Override
    public void preload(Activity activity, final String appKey, String blockId, String appSecret, String ourBlockId, AdStatusListener listener) {
        // 判断SDK或必须的类是否被加载
        Class<?> localClass;
        try {
            localClass = Class.forName(CLASS_NAME);
        } catch (Exception e) {
            Logger.e(LOG_TAG, "The third-party platform core class was not found.");
            e.printStackTrace();
            if (listener != null) {
                // ourBlockId here is the unchecked argument, not the field, so these failure calls
                // may carry an empty or null id.
                listener.onAdFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "The third-party platform core class was not found.");
            }
            return;
        }
        if (localClass == null) {
            return;
        }
        if (activity == null) {
            String msg = ParameterMessages.getParameterEmptyLogger("activity");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.activity = activity;
        if (TextUtils.isEmpty(appKey)) {
            String msg = ParameterMessages.getParameterEmptyLogger("appKey");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.appKey = appKey;

        if (TextUtils.isEmpty(blockId)) {
            String msg = ParameterMessages.getParameterEmptyLogger("blockId");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.blockId = blockId;

        try {
            // Long.valueOf takes only an optional sign and digits. For example, "123456" gives
            // 123456, while "12a" or " 12" throws and fails preload with INVALID_ARGUMENT.
            placementId = Long.valueOf(this.blockId);
        } catch (NumberFormatException e) {
            String msg = ParameterMessages.getParameterInvalidLogger("blockId");
            e.printStackTrace();
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }

        if (TextUtils.isEmpty(ourBlockId)) {
            String msg = ParameterMessages.getParameterEmptyLogger("ourBlockId");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }

        this.ourBlockId = ourBlockId;
        // The listener is replaced only after all checks pass, so a failed preload keeps any
        // listener an earlier successful preload saved.
        this.listener = listener;

        resetRetryCount();
        Logger.i(LOG_TAG, "Inmobi Interstitial Ad preload: " + appKey + " " + blockId + " " + ourBlockId);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // SDK initialisation and construction happen together, and only while
                // interstitialAd is null. Later preloads reuse the same object and the placementId
                // it was built with, even if they pass another blockId.
                if (interstitialAd == null) {
                    InMobiSdkManager.get().initInMobiSDK(InmobiInterstitialAdapter.this.activity, appKey);
                    interstitialAd = new InMobiInterstitial(InmobiInterstitialAdapter.this.activity, placementId, InmobiInterstitialAdapter.this);
                }

                // Only states 0, 3 and 4 start a load. While loading (1) or holding a ready ad
                // (2), a repeat preload logs and returns without any callback.
                if (status != 0 && status != 3 && status != 4) {
                    Logger.i(LOG_TAG, "Inmobi Interstitial ads are loading or has be loaded. -> " + status);
                    return;
                }

                // CACHE_START is reported before status becomes 1 and before load is called.
                reportEvent(AdReporter.EventType.CACHE_START);
                status = 1;
                interstitialAd.load();
            }
        });

    }

    // Event codes: 03 preload, 04 cache ready, 05 shown, 06 click, 07 close, 14 show requested
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(eventType)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(ourBlockId);

        AdReporter.getInstance().reportInterstitial(reportEvent);
    }

    /**
     * ourBlockId is updated first, so the SDK_SHOW report and the later display callbacks carry
     * it. If the ad is missing or not ready, the task ends with no report and no failure callback.
     */
    @Override
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {
        Logger.i(LOG_TAG, "Inmobi show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.ourBlockId = ourBlockId;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (interstitialAd != null && interstitialAd.isReady()) {
                    reportEvent(AdReporter.EventType.SDK_SHOW);
                    interstitialAd.show();
                }
            }
        });

    }

    /**
     * Returns the single status field whatever thirdBlockId is passed.
     */
    @Override
    public int getStatusCode(String thirdBlockId) {
        Logger.i(LOG_TAG, "Inmobi getStatusCode: " + status);
        return status;
    }

    /**
     * Every InMobi load failure becomes INTERNAL_ERROR, with InMobi's own code and message kept in
     * the text. Status 4 lets the next preload load again.
     */
    @Override
    public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus inMobiAdRequestStatus) {
        Logger.d(LOG_TAG, "onAdLoadFailed: code=" + inMobiAdRequestStatus.getStatusCode() + ", msg=" + inMobiAdRequestStatus.getMessage());
        status = 4;
        if (listener != null) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "code:" + inMobiAdRequestStatus.getStatusCode() + "   message:" + inMobiAdRequestStatus.getMessage());
        }
    }

    @Override
    public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "Inmobi Interstitial ad request success.");
    }

    @Override
    public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onAdLoadSucceeded");
        // Status is set to 2 before CACHE_READY and onCacheReady, so a listener that calls
        // getStatusCode from that callback already sees ready.
        status = 2;
        reportEvent(AdReporter.EventType.CACHE_READY);
        if (listener != null) {
            listener.onCacheReady(ourBlockId);
        }

        resetRetryCount();
    }

    @Override
    public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Logger.d(LOG_TAG, "onAdRewardActionCompleted: " + map.size());

    }

    @Override
    public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onAdDisplayFailed");
        // A display failure also sets 4, which lets the next preload start a new load.
        status = 4;
        if (listener != null) {
            listener.onAdFailed(ourBlockId, ValretixAdsError.INTERNAL_ERROR, "Inmobi display failed.");
        }
    }

    @Override
    public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onAdWillDisplay");
    }

    @Override
    public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onAdDisplayed");
        // Status 3 lets a following preload request a new ad.
        status = 3;
        reportEvent(AdReporter.EventType.PLAY);
        if (listener != null) {
            listener.onAdShow(ourBlockId, NAME);
        }
    }

    @Override
    public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
        Logger.d(LOG_TAG, "onAdInteraction");
        // Each interaction reports a click and calls onAdClick; repeated interactions report
        // repeatedly.
        reportEvent(AdReporter.EventType.CLICK);
        if (listener != null) {
            listener.onAdClick(ourBlockId);
        }
    }

    @Override
    public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onAdDismissed");
        // If the SDK still reports the ad ready after it closes, status returns to 2 so show can
        // run again. Otherwise it becomes 3, which lets the next preload load a new ad.
        if (interstitialAd.isReady()) {
            status = 2;
        } else {
            status = 3;
        }

        reportEvent(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onAdClose(ourBlockId);
        }
    }

    @Override
    public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
        Logger.d(LOG_TAG, "onUserLeftApplication");
    }
}
