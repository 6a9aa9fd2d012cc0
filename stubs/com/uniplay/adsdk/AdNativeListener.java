/*
 * Stand-in for the Uniplay SDK's AdNativeListener (com.uniplay.adsdk): not the SDK, only the methods
 * the project implements (onAdRecieved is spelled as the project spells it).
 */
package com.uniplay.adsdk;

public interface AdNativeListener {

    void onAdFailed(String error);

    void onAdRecieved(String id, NativeAdInfo info);
}
