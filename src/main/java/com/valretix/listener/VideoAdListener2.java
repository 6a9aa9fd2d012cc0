/*
 * Adds one platform-specific start callback, keyed by ad id, to the rewarded-video events.
 */
package com.valretix.listener;

/**
 * The video manager's listener on its platforms.
 */
public interface VideoAdListener2 extends MediationVideoListener {

    void onLenovoVideoStart(String adId);
}
