/*
 * Single hook a platform implements to release its SDK resources when the host is destroyed.
 */
package com.valretix.platform.lifecycle;

/**
 * A platform that releases its SDK when the host goes away.
 */
public interface DestroyablePlatform {

    void onDestroy();
}
