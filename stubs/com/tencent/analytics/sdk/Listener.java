/*
 * Stand-in for the Lm ad tool's callback type (com.tencent.analytics.sdk.Listener): only the
 * callbacks the project implements.
 */
package com.tencent.analytics.sdk;

public interface Listener {
    void onAdPresent(String msg);

    void onAdNoAd(String msg);

    void onAdInitSucessed(String msg);

    void onAdInitFailed(String msg);

    void onAdFailed(String msg);

    void onAdClosed(String msg);

    void onAdClick(String msg);
}
