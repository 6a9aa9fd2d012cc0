package com.valretix.platform.lifecycle;

/**
 * A platform that follows the whole host lifecycle.
 */
public interface LifecyclePlatform extends ResumablePlatform, DestroyablePlatform {
}
