/*
 * Stand-in for the Vungle SDK's InitCallback (com.vungle.warren): not the SDK, only the methods the
 * project implements. The stand-in never calls onAutoCacheAdAvailable.
 */
package com.vungle.warren;

public interface InitCallback {

    void onSuccess();

    void onError(Throwable throwable);

    void onAutoCacheAdAvailable(String placementId);
}
