/*
 * Implemented by layers so they drop their references when the activity is destroyed.
 */
package com.zenrimex.android.sdk.ads.listener;

public interface NativeLifecycleListener {
    void onActivityDestroy();
}
