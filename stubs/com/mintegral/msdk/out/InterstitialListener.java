/*
 * Stand-in for the Mintegral SDK's InterstitialListener (com.mintegral.msdk.out): not the SDK, only
 * the methods the project implements.
 */
package com.mintegral.msdk.out;

public interface InterstitialListener {

    void onInterstitialLoadSuccess();

    void onInterstitialLoadFail(String msg);

    void onInterstitialShowSuccess();

    void onInterstitialShowFail(String msg);

    void onInterstitialClosed();

    void onInterstitialAdClick();
}
