/*
 * Stand-in for the Kingsoft (Ksyun) ad SDK's KsyunAdSdkConfig (com.ksc.ad.sdk): not the SDK, only the
 * setters the project calls; it keeps what they set.
 */
package com.ksc.ad.sdk;

public class KsyunAdSdkConfig {

    private int sdkEnvironment;
    private boolean sdkRequestPermission;
    private boolean showCloseBtnOfRewardVideo;

    public void setSdkEnvironment(int sdkEnvironment) {
        this.sdkEnvironment = sdkEnvironment;
    }

    public void setEnabeSdkRequestPermission(boolean enable) {
        this.sdkRequestPermission = enable;
    }

    public void setShowCloseBtnOfRewardVideo(boolean show) {
        this.showCloseBtnOfRewardVideo = show;
    }
}
