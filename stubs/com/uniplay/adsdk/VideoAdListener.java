/*
 * Stand-in for the Uniplay SDK's VideoAdListener (com.uniplay.adsdk): not the SDK, only the methods
 * the project implements. The stand-in never calls onVideoAdProgress.
 */
package com.uniplay.adsdk;

public interface VideoAdListener {

    void onVideoAdReady();

    void onVideoAdStart();

    void onVideoAdProgress(int progress, int total);

    void onVideoAdFailed(String error);

    void onVideoAdComplete();

    void onVideoAdClose();
}
