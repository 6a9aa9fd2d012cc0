/*
 * Adapts the Lm ad SDK's interval ads to the platform's interstitial adapter contract. preload
 * checks its arguments and then works on the UI thread. There it starts SDK initialisation, queues
 * behind an initialisation already pending, or, once the SDK is initialised, requests an ad
 * through initInterval. show asks the SDK to display the stored block. The SDK initialisation
 * state is static and shared by every instance, while adStatus, the listener and the block ids
 * belong to each adapter. SdkInitListener carries the initialisation result to its own adapter and
 * to the adapters queued in waitingForInit. IntervalAdListener turns ad events into adStatus
 * changes, reports and listener calls.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.text.TextUtils;

import com.lm.listener.LmListener;
import com.lm.sdk.LmAdSdk;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

import java.util.ArrayList;
import java.util.List;

public class LmjoyInterstitialAdapter extends BaseInterstitialAdapter {
    public static final String NAME = "Lmjoy";
    public static final String VERSION = "2.0.1";
    public static final String CLASS_NAME = "com.lm.sdk.LmAdSdk";

    private static final String LOG_TAG = "ValretixAds_" + LmjoyInterstitialAdapter.class.getSimpleName();
    /**
     * These are the values of sdkInitState. preload treats STATE_FAILED like STATE_NONE and starts
     * initialisation again.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_INITIALIZING = 1;
    private static final int STATE_INITIALIZED = 2;
    private static final int STATE_FAILED = 3;

    /**
     * Static, so the first preload starts initialisation and later instances either wait for its
     * result or reuse it.
     */
    private static int sdkInitState = STATE_NONE;
    /** The init listeners of adapters that preloaded while initialization was pending. */
    private static final List<SdkInitListener> waitingForInit = new ArrayList<>();
    // 0 idle, 1 loading, 2 ready, 3 shown, 4 failed
    private int adStatus = 0;
    private AdStatusListener listener;
    private Activity activity;
    /**
     * Holds preload's ourBlockId, not the third-party id. Reports and listener calls use this
     * value.
     */
    private String blockId = "";
    private String appKey = "";
    /**
     * The SDK block id parsed from preload's blockId. It stays -1 until a preload passes the
     * checks.
     */
    private int numericBlockId = -1;

    // Event codes: 03 preload, 04 cache ready, 05 shown, 06 click, 07 close, 14 show requested
    private void reportEvent(String type) {
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(type)
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(blockId);
        AdReporter.getInstance().reportInterstitial(reportEvent);
    }

    public LmjoyInterstitialAdapter() {
    }


    /**
     * Returns this instance's adStatus; thirdBlockId is ignored.
     */
    @Override
    public int getStatusCode(String thirdBlockId) {
        return adStatus;
    }

    /**
     * The checks run in this order: SDK class present, activity, appKey, blockId present, then
     * blockId a positive int. A missing SDK class returns without any listener call. The other
     * checks report INVALID_ARGUMENT. ourBlockId is not checked.
     */
    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
                        AdStatusListener listener) {
        // 判断SDK或必须的类是否被加载
        Class<?> localClass;
        try {
            localClass = Class.forName(CLASS_NAME);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (localClass == null) {
            return;
        }
        if (activity == null) {
            String msg = com.valretix.platform.base.ParameterMessages.getParameterEmptyLogger("activity");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.activity = activity;
        if (TextUtils.isEmpty(appKey)) {
            String msg = com.valretix.platform.base.ParameterMessages.getParameterEmptyLogger("appKey");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.appKey = appKey;

        if (TextUtils.isEmpty(blockId)) {
            String msg = com.valretix.platform.base.ParameterMessages.getParameterEmptyLogger("blockId");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        // A parse failure leaves numBlockId at -1, so "abc", "0" and "-7" all reach the same
        // invalid-argument failure, while "42" passes as 42.
        int numBlockId = -1;
        try {
            numBlockId = Integer.valueOf(blockId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (numBlockId <= 0) {
            String msg = com.valretix.platform.base.ParameterMessages.getParameterInvalidLogger("blockId");
            Logger.e(LOG_TAG, msg);
            if (listener != null) {
                listener.onAdFailed(ourBlockId, ValretixAdsError.INVALID_ARGUMENT, msg);
            }
            return;
        }
        this.numericBlockId = numBlockId;
        // ourBlockId is stored without a check, so it may be empty.
        this.blockId = ourBlockId;
        this.listener = listener;

        Logger.i(LOG_TAG, "Preload app key is " + appKey + ", our block id is " + ourBlockId + ", block id is " + blockId);
        // CACHE_START is reported before the SDK state is known. It is therefore reported even
        // when the request is only queued or initialisation later fails.
        reportEvent(AdReporter.EventType.CACHE_START);

        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // While initialization is pending, preload waits for its result: the adapter that
                // started it hears it from the SDK, the others that preloaded meanwhile from it.
                if (sdkInitState == STATE_INITIALIZING || sdkInitState == STATE_INITIALIZED) {
                    if (sdkInitState == STATE_INITIALIZED) {
                        // SDK初始化成功的情况下预加载广告
                        initInterval();
                    } else {
                        waitingForInit.add(new SdkInitListener());
                    }
                } else {
                    // The state is set before adSdkInit is called, so a preload that runs before
                    // the SDK answers queues instead of starting a second initialisation. The
                    // SdkInitListener created here belongs to this adapter.
                    sdkInitState = STATE_INITIALIZING;
                    // 初始化SDK
                    LmAdSdk.adSdkInit(LmjoyInterstitialAdapter.this.activity, new SdkInitListener(),
                            LmjoyInterstitialAdapter.this.appKey, "default");
                }
            }
        });
    }

    /**
     * Requests an ad for numericBlockId unless one is already loading (1) or ready (2). From 0, 3
     * or 4 it sets 1 and calls adIntervalInit, whose results arrive on a new IntervalAdListener.
     */
    private void initInterval() {
        if (adStatus == 1 || adStatus == 2) {
            return;
        }
        adStatus = 1;
        LmAdSdk.adIntervalInit(activity, numericBlockId, new IntervalAdListener());
    }

    @Override
    public void show(final Activity activity, String thirdBlockId, String ourBlockId) {
        // Reported before, and regardless of, adStatus. The SDK is then given the activity passed
        // here, which may not be the one given to preload.
        reportEvent(AdReporter.EventType.SDK_SHOW);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Called whatever adStatus is. Any outcome arrives only through the
                // IntervalAdListener of the last initInterval.
                LmAdSdk.adIntervalShow(activity, numericBlockId);
            }
        });
    }

    /** The waiting adapters' init listeners, taken out so that each hears the result once. */
    private static List<SdkInitListener> takeWaiting() {
        // Copying and then clearing empties waitingForInit before any waiting listener runs. Each
        // of those listeners calls takeWaiting in turn, finds nothing, and so does not pass the
        // result on again.
        List<SdkInitListener> waiting = new ArrayList<>(waitingForInit);
        waitingForInit.clear();
        return waiting;
    }

    /**
     * An inner, non-static class, so each instance acts on the adapter that created it: its
     * adStatus, its listener and its initInterval.
     */
    private class SdkInitListener implements LmListener {

        @Override
        public void onAdPresent(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk onAdPresent: " + msg);
        }

        @Override
        public void onAdNoAd(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk onAdNoAd: " + msg);
        }

        @Override
        public void onAdInitSucessed(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk onAdInitSucessed: " + msg);
            // Marks the SDK initialised for every instance, loads this adapter's ad, then repeats
            // the call on each queued listener so those adapters load too. Example: A, B and C
            // preload before the SDK answers. A started initialisation and B and C queued, so A's
            // success runs initInterval for A, then B, then C.
            sdkInitState = STATE_INITIALIZED;
            initInterval();
            for (SdkInitListener waiting : takeWaiting()) {
                waiting.onAdInitSucessed(msg);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            // Fails this adapter and each queued one with THIRD_PARTY_ERROR. The failed state lets
            // the next preload retry initialisation.
            sdkInitState = STATE_FAILED;
            Logger.v(LOG_TAG, "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            adStatus = 4;
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads SDK initialize failure. <" + msg + ">");
            }
            for (SdkInitListener waiting : takeWaiting()) {
                waiting.onAdInitFailed(msg);
            }
        }

        @Override
        public void onAdFailed(String msg) {
            // Handled the same way as an initialisation failure, with the same state change and
            // the same fan-out to queued adapters; only the message differs.
            sdkInitState = STATE_FAILED;
            Logger.v(LOG_TAG, "Third-party interstitial ads SDK load failure. <" + msg + ">");
            adStatus = 4;
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads SDK load failure. <" + msg + ">");
            }
            for (SdkInitListener waiting : takeWaiting()) {
                waiting.onAdFailed(msg);
            }
        }

        @Override
        public void onAdClosed(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk onAdClosed: " + msg);
        }

        @Override
        public void onAdClick(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk onAdClick: " + msg);
        }
    }

    /**
     * Receives the result and later events of one adIntervalInit request. Here onAdInitSucessed
     * means an ad is ready, not that the SDK started.
     */
    private class IntervalAdListener implements LmListener {
        @Override
        public void onAdPresent(String msg) {
            Logger.v(LOG_TAG, "Third-party interstitial ads is showing.<" + msg + ">");
            // adStatus is left as it is while the ad shows; it changes only when the ad closes.
            reportEvent(AdReporter.EventType.PLAY);
            if (listener != null) {
                listener.onAdShow(blockId, NAME);
            }
        }

        @Override
        public void onAdNoAd(String msg) {
            Logger.v(LOG_TAG, "Third-party interstitial ads is no fill.<" + msg + ">");
            // No fill sets 4, so the next preload's initInterval requests again.
            adStatus = 4;
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads is no fill.<" + msg + ">");
            }
        }

        @Override
        public void onAdInitSucessed(String msg) {
            Logger.d(LOG_TAG, "Third-party interstitial ads initialize success. <" + msg + ">");
            adStatus = 2;
            reportEvent(AdReporter.EventType.CACHE_READY);
            if (listener != null) {
                listener.onCacheReady(blockId);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            Logger.v(LOG_TAG, "Third-party interstitial ads initialize failure. <" + msg + ">");
            adStatus = 4;
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads initialize failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdFailed(String msg) {
            Logger.v(LOG_TAG, "Third-party interstitial ads load failure. <" + msg + ">");
            adStatus = 4;
            if (listener != null) {
                listener.onAdFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR,
                        "Third-party interstitial ads load failure. <" + msg + ">");
            }
        }

        @Override
        public void onAdClosed(String msg) {
            Logger.v(LOG_TAG, "Third-party interstitial ads is closed. <" + msg + ">");
            // Status 3 lets the next preload request a new ad through initInterval.
            adStatus = 3;
            reportEvent(AdReporter.EventType.CLOSE);
            if (listener != null) {
                listener.onAdClose(blockId);
            }
        }

        @Override
        public void onAdClick(String msg) {
            Logger.v(LOG_TAG, "LmAdSdk adIntervalInit onAdClick: " + msg);
            // Each click is reported and passed on, including repeated clicks on the same ad.
            reportEvent(AdReporter.EventType.CLICK);
            if (listener != null) {
                listener.onAdClick(blockId);
            }
        }
    }
}
