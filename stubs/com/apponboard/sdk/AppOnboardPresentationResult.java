/*
 * Stand-in for the Apponboard SDK's presentation result (com.apponboard.sdk): not the SDK, only the
 * member the project calls.
 */
package com.apponboard.sdk;

public final class AppOnboardPresentationResult {

    private final boolean success;

    AppOnboardPresentationResult(boolean success) {
        this.success = success;
    }

    public boolean success() {
        return success;
    }
}
