/*
 * Holds no state and is never instantiated; only its class loader is used.
 */
package com.valretix.platform.base;

/**
 * Its class loader is the one that defines the platform code's reflective proxies.
 */
public final class PlatformClassSource {

    /**
     * Private, so no instance can be made from outside.
     */
    private PlatformClassSource() {
    }
}
