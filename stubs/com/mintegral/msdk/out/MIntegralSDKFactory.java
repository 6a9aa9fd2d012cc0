/*
 * Stand-in for the Mintegral SDK's MIntegralSDKFactory (com.mintegral.msdk.out): not the SDK, only the
 * member the project calls; it hands out one MIntegralSDK per process.
 */
package com.mintegral.msdk.out;

import com.mintegral.msdk.MIntegralSDK;

public class MIntegralSDKFactory {

    private static MIntegralSDK sdk;

    public static synchronized MIntegralSDK getMIntegralSDK() {
        if (sdk == null) {
            sdk = new MIntegralSDK();
        }
        return sdk;
    }
}
