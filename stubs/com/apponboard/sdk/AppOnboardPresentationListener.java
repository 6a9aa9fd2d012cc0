/*
 * Stand-in for the Apponboard SDK's presentation listener (com.apponboard.sdk): not the SDK, only the
 * method the project implements.
 */
package com.apponboard.sdk;

public interface AppOnboardPresentationListener {

    void onAppOnboardPresentationFinished(AppOnboardPresentationResult result);
}
