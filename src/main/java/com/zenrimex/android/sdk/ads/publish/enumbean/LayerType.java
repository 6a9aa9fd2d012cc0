/*
 * The layer kinds; its number is what reports and config requests send.
 */
package com.zenrimex.android.sdk.ads.publish.enumbean;

public enum LayerType {
    TYPE_STREAM(4);

    private final int type;

    LayerType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
