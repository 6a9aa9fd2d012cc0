/*
 * An immutable holder of one impression count, set once in the constructor.
 */
package com.valretix.adutil.parser;

/**
 * The impressions counted today under one show-limit key.
 */
public class ShowLimit {

    private final int impression;

    public ShowLimit(int impression) {
        this.impression = impression;
    }

    public int getImpression() {
        return impression;
    }
}
