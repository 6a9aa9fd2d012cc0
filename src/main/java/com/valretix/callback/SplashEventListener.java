/*
 * Receives the close, click and skip events of a template splash's page.
 */
package com.valretix.callback;

/**
 * Events of the HTML template page of a template splash.
 */
public interface SplashEventListener {

    void onClose();

    void onClick();

    /** @param userTime how long the ad was shown, in ms */
    void onSkip(long userTime);
}
