/*
 * Stand-in for the Kingsoft (Ksyun) ad SDK's play listener (com.ksc.ad.sdk): not the SDK, only the
 * methods the project implements.
 */
package com.ksc.ad.sdk;

public interface IKsyunAdListener {

    void onShowSuccess(String tag);

    void onShowFailed(String tag, int errorCode, String errorMessage);

    void onADComplete(String tag);

    void onADClick(String tag);

    void onADClose(String tag);
}
