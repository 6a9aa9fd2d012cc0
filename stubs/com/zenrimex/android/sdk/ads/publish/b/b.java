/*
 * Stand-in for the Yumi SDK's obfuscated interstitial listener com.zenrimex.android.sdk.ads.publish.b.b:
 * not the SDK (nor the project's own code). No caller shows its methods; these are the plainest set,
 * named after the media listener b.c: prepared, prepare failed, exposure, clicked, closed.
 */
package com.zenrimex.android.sdk.ads.publish.b;

public interface b {

    void onInterstitialPrepared();

    void onInterstitialPrepareFailed(String message);

    void onInterstitialExposure();

    void onInterstitialClicked();

    void onInterstitialClosed();
}
