/*
 * Stand-in for the GDT ad SDK (com.qq.e): not the SDK. The interstitial callbacks the project
 * implements.
 */
package com.qq.e.ads.interstitial;

import com.qq.e.comm.util.AdError;

/**
 * Declares five callbacks only; the GDT SDK's interstitial listener also has onADOpened and
 * onADLeftApplication.
 */
public interface InterstitialADListener {

    void onADReceive();

    void onNoAD(AdError error);

    void onADExposure();

    void onADClicked();

    void onADClosed();
}
