/*
 * Stand-in for the Vungle SDK's PlayAdCallback (com.vungle.warren): not the SDK, only the methods the
 * project implements.
 */
package com.vungle.warren;

public interface PlayAdCallback {

    void onAdStart(String placementId);

    void onAdEnd(String placementId, boolean completed, boolean clicked);

    void onError(String placementId, Throwable throwable);
}
