/*
 * Stand-in for the Uniplay SDK's NativeAdInfo (com.uniplay.adsdk): not the SDK, only the getters the
 * project calls. The stand-in's ad has a plain title and no description or image addresses (empty
 * strings): it serves no material.
 */
package com.uniplay.adsdk;

public class NativeAdInfo {

    private final int index;
    boolean displayed;
    int clicks;

    NativeAdInfo(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public String getTitle() {
        return "Uniplay native ad";
    }

    public String getDesc() {
        return "";
    }

    public String getIcon_url() {
        return "";
    }

    public String getImage_url() {
        return "";
    }
}
