/*
 * Stand-in for the Uniplay SDK's InterstitialAdListener (com.uniplay.adsdk): not the SDK, only the
 * methods the project implements.
 */
package com.uniplay.adsdk;

public interface InterstitialAdListener {

    void onInterstitialAdReady();

    void onInterstitialAdShow();

    void onInterstitialAdClick();

    void onInterstitialAdFailed(String error);

    void onInterstitialAdClose();
}
