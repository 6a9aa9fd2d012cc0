/*
 * Only a holder for NativeAdListener, the interface through which native ad load, load failure,
 * display and click are reported to the host for each block.
 */
package com.valretix;

/**
 * The native ads' host API: NativeAdManager tells the host through its NativeAdListener.
 */
public class ValretixNativeAd {

    public interface NativeAdListener {

        void onAdLoaded(String ourBlockId);

        /** @param code 5001 bad config, 3001 network type, 1001 no ad, -1 other */
        void onAdLoadFailed(String ourBlockId, int code, String msg);

        void onAdDisplayed(String ourBlockId);

        void onAdClicked(String ourBlockId);
    }
}
