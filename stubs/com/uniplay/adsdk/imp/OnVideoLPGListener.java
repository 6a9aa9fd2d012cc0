/*
 * Stand-in for the Uniplay SDK's landing-page click listener (com.uniplay.adsdk.imp): not the SDK,
 * only the method the project implements.
 */
package com.uniplay.adsdk.imp;

public interface OnVideoLPGListener {

    void onVideoLPGClickListener();
}
