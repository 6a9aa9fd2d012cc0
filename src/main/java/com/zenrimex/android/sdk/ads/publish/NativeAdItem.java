/*
 * An immutable holder for one native ad's title, set once at construction.
 */
package com.zenrimex.android.sdk.ads.publish;

/**
 * One native ad as a layer loads it and the host takes it with popAd.
 */
public class NativeAdItem {
    private final String title;

    public NativeAdItem(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }
}
