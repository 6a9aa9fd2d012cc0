/*
 * Exposes one constant through a static getter; the private constructor keeps the class from being
 * made.
 */
package com.zenrimex.android.sdk.ads.config;

/**
 * The native SDK's version code, sent with each config request. Codes above 1010 use the stored
 * config before the server answers.
 */
public final class SdkVersion {
    /**
     * 1100 is above 1010, so by the rule above this SDK uses the stored config first.
     */
    private static final int VERSION_CODE = 1100;

    private SdkVersion() {
    }

    public static int getVersionCode() {
        return VERSION_CODE;
    }
}
