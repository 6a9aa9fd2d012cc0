/*
 * Contract that every interstitial platform implements, so the mediation can preload, poll
 * getStatusCode and show by block id; it holds no state of its own.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.AdStatusListener;

/**
 * An interstitial platform: preload, then show once the status is 2.
 */
public abstract class BaseInterstitialAdapter {

    /**
     * Loads one ad. Each platform reads the ids it needs from these arguments.
     *
     * @param ourBlockId our block id, the key of the listener's calls
     */
    public abstract void preload(Activity activity, String appKey, String thirdBlockId,
            String appSecret, String ourBlockId, AdStatusListener listener);

    /**
     * Called once getStatusCode reports 2. In SdkInterstitialPlatform, a non-empty ourBlockId here
     * replaces the key used by later listener calls.
     */
    public abstract void show(Activity activity, String thirdBlockId, String ourBlockId);

    /** 0 idle, 1 loading, 2 ready, 3 shown, 4 failed. */
    public abstract int getStatusCode(String thirdBlockId);
}
