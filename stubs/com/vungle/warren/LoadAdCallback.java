/*
 * Stand-in for the Vungle SDK's LoadAdCallback (com.vungle.warren): not the SDK, only the methods the
 * project implements.
 */
package com.vungle.warren;

public interface LoadAdCallback {

    void onAdLoad(String placementId);

    void onError(String placementId, Throwable throwable);
}
