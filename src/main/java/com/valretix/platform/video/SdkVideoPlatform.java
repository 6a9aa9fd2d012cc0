/*
 * Implements the shared half of BaseVideoPlatform for SDKs that use a single ad object. preload
 * checks that the SDK class is present and the arguments are set, marks status 1, reports
 * CACHE_START, and runs the subclass's load on the UI thread. The SDK callbacks come back through
 * the ad... methods, which move the status, send reports tagged with the block id and this
 * platform's name and version, and tell the mediation listener. show plays only when status is 2
 * and the SDK agrees; otherwise it reports a play failure.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

/**
 * A video platform over one SDK ad object with its own listener (AdMob, Adview, Lmjoy). This class
 * keeps the status, our block id, the reports and the listener calls; a platform makes, loads and
 * plays its SDK's ad and passes the SDK's callbacks on to the ad... methods below.
 */
public abstract class SdkVideoPlatform extends BaseVideoPlatform {

    private final String name;
    private final String version;
    private final String className;
    private final String sdkName;
    private final String idNames;
    private final String logTag;

    /**
     * Set by each preload that passes the SDK check, so callbacks reach the latest caller. It may
     * be null, and every use checks for that.
     */
    private MediationVideoListener listener;
    // 0 idle, 1 loading, 2 ready, 3 played, 4 failed
    private int status = 0;
    /**
     * Changed only by show, so reports and callbacks during a preload carry the id of the last
     * show, or the empty start value before any show.
     */
    private String blockId = "";
    /**
     * Set by adRewarded and cleared at every close, so each play starts unrewarded.
     */
    private boolean rewarded = false;

    /**
     * @param sdkName the SDK as named in "... SDK is not found."
     * @param idNames the two ids as named in "activity, ... are required"
     */
    protected SdkVideoPlatform(String name, String version, String className, String logTag,
                               String sdkName, String idNames) {
        this.name = name;
        this.version = version;
        this.className = className;
        this.logTag = logTag;
        this.sdkName = sdkName;
        this.idNames = idNames;
    }

    /** On the UI thread: makes a new SDK ad for these ids, with a listener that calls ad..., and loads it. */
    protected abstract void load(Activity activity, String appId, String unitId);

    /** Whether there is an SDK ad and the SDK says it can play. */
    protected abstract boolean isReady();

    /** On the UI thread: plays the ready ad. */
    protected abstract void play(Activity activity);

    @Override
    public String getPlatformName() {
        return name;
    }

    @Override
    public int getStatusCode() {
        Logger.i(logTag, name + " getStatusCode: " + status);
        return status;
    }

    @Override
    public void preload(final Activity activity, final String appId, final String unitId, String extra,
                        MediationVideoListener listener) {
        try {
            // Presence of the SDK is tested by loading its class by name. When it is missing, the
            // listener is told, but the status and the stored listener stay as they were.
            Class.forName(className);
        } catch (Exception e) {
            Logger.e(logTag, sdkName + " SDK is not found: " + e.getMessage());
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, sdkName + " SDK is not found.");
            }
            return;
        }
        this.listener = listener;
        // TextUtils.isEmpty treats null and "" alike; any missing argument sets status 4 without
        // calling the SDK.
        if (activity == null || TextUtils.isEmpty(appId) || TextUtils.isEmpty(unitId)) {
            status = 4;
            if (listener != null) {
                listener.onAdLoadFailed(blockId, ValretixAdsError.INVALID_ARGUMENT, "activity, " + idNames + " are required");
            }
            return;
        }
        Logger.i(logTag, name + " preload: " + appId + " " + unitId);
        // The report and status 1 happen on the caller's thread before load is posted, so the
        // status reads 1 while the SDK loads.
        reportEvent(AdReporter.EventType.CACHE_START);
        status = 1;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                load(activity, appId, unitId);
            }
        });
    }

    @Override
    public void show(final Activity activity, String unitId, String ourBlockId) {
        Logger.i(logTag, name + " show: " + ourBlockId);
        // A null or empty id keeps the previous one, e.g. show(a, u, "") after show(a, u, "b1")
        // still reports b1.
        if (!TextUtils.isEmpty(ourBlockId)) {
            blockId = ourBlockId;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Status 2 means adLoaded ran and nothing has moved the status since, and isReady
                // asks the SDK itself. A second show after playing sees status 3 and fails.
                if (status == 2 && isReady()) {
                    reportEvent(AdReporter.EventType.SDK_SHOW);
                    play(activity);
                } else if (listener != null) {
                    // Only the listener hears of this failure; the status is left as it was.
                    listener.onPlayFailed(blockId);
                }
            }
        });
    }

    /**
     * Each report carries the block id current when it is sent, with this platform's name and
     * version as the DSP id and version.
     */
    private void reportEvent(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(eventType)
                .setBlockId(blockId).setDspId(name).setDspVersion(version);
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    protected void adLoaded() {
        Logger.d(logTag, "loaded");
        // The only place that sets status 2, which show requires.
        status = 2;
        reportEvent(AdReporter.EventType.CACHE_READY);
        if (listener != null) {
            listener.onAdLoaded(blockId);
        }
    }

    protected void adLoadFailed(String message) {
        Logger.w(logTag, "load failed: " + message);
        status = 4;
        if (listener != null) {
            listener.onAdLoadFailed(blockId, ValretixAdsError.THIRD_PARTY_ERROR, message);
        }
    }

    protected void adStarted() {
        Logger.d(logTag, "started");
        // Moving to 3 keeps a later show from playing the same ad again; close does not change it,
        // so 3 stays until the next preload.
        status = 3;
        reportEvent(AdReporter.EventType.PLAY);
        if (listener != null) {
            listener.onVideoStarted(blockId, name);
        }
    }

    protected void adPlayFailed(String message) {
        Logger.w(logTag, "play failed: " + message);
        status = 4;
        if (listener != null) {
            listener.onPlayFailed(blockId);
        }
    }

    protected void adClicked() {
        reportEvent(AdReporter.EventType.CLICK);
        if (listener != null) {
            listener.onVideoClicked(blockId);
        }
    }

    /** The SDK's reward, or for a platform without one, the end of the video. */
    protected void adRewarded() {
        // No status change and no listener call here; the reward reaches the listener only as the
        // flag of onVideoFinished at close.
        rewarded = true;
        reportEvent(AdReporter.EventType.REWARD);
    }

    protected void adClosed() {
        Logger.d(logTag, "closed, rewarded " + rewarded);
        // A close before the reward is a skip.
        if (!rewarded) {
            reportEvent(AdReporter.EventType.SKIP);
        }
        reportEvent(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onVideoFinished(blockId, rewarded);
        }
        // Cleared after the listener call, so the listener still gets this play's flag.
        rewarded = false;
    }
}
