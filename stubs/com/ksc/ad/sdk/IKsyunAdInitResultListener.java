/*
 * Stand-in for the Kingsoft (Ksyun) ad SDK's init listener (com.ksc.ad.sdk): not the SDK, only the
 * methods the project implements.
 */
package com.ksc.ad.sdk;

import java.util.Map;

public interface IKsyunAdInitResultListener {

    void onSuccess(Map<String, String> extras);

    void onFailure(int errorCode, String errorMessage);
}
