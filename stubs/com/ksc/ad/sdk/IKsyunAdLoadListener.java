/*
 * Stand-in for the Kingsoft (Ksyun) ad SDK's load listener (com.ksc.ad.sdk): not the SDK, only the
 * methods the project implements.
 */
package com.ksc.ad.sdk;

public interface IKsyunAdLoadListener {

    void onAdInfoSuccess();

    void onAdInfoFailed(int errorCode, String errorMessage);

    void onAdLoaded(String extras);
}
