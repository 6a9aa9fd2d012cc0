/*
 * Two hooks a platform implements to forward the host activity's resume and pause to its SDK.
 */
package com.valretix.platform.lifecycle;

/**
 * A platform that follows the host activity's resume and pause.
 */
public interface ResumablePlatform {

    void onResume();

    void onPause();
}
