/*
 * Stand-in for the Centrixlink ad SDK (com.centrixlink.SDK): not the SDK. The splash callbacks the
 * project implements.
 */
package com.centrixlink.SDK;

import java.util.Map;

public interface SplashADEventListener {

    void centrixlinkSplashADDidShow(Map info);

    void centrixlinkSplashADShowFail(AD_PlayError error);

    void centrixlinkSplashADClosed(Map info);

    void centrixlinkSplashADSkip(Map info);

    void centrixlinkSplashADAction(Map info);
}
