/*
 * Stand-in for the AdMob SDK (com.google.android.gms.ads): not the SDK. The interstitial callbacks
 * the project implements.
 */
package com.google.android.gms.ads;

/**
 * AdMob's AdListener is an abstract class with empty methods, but here it is an interface, so
 * every implementer must define all five callbacks.
 */
public interface AdListener {

    void onAdLoaded();

    void onAdFailedToLoad(int errorCode);

    void onAdOpened();

    void onAdClicked();

    void onAdClosed();
}
