/*
 * Stand-in for the Yumi SDK's obfuscated media listener com.zenrimex.android.sdk.ads.publish.b.c:
 * not the SDK (nor the project's own code), exactly the methods the project implements.
 */
package com.zenrimex.android.sdk.ads.publish.b;

public interface c {

    void onMediaClicked();

    void onMediaClosed();

    void onMediaExposure();

    void onMediaIncentived();
}
