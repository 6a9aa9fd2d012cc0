/*
 * Stand-in for the Uniplay SDK's NativeAdInfo (com.uniplay.adsdk): not the SDK, only the getters the
 * project calls. The stand-in's ad has a plain title, no description, and the icon and image URLs
 * AdNative serves.
 */
package com.uniplay.adsdk;

public class NativeAdInfo {

    private final int index;
    private final String iconUrl;
    private final String imageUrl;
    boolean displayed;
    int clicks;

    NativeAdInfo(int index, String iconUrl, String imageUrl) {
        this.index = index;
        this.iconUrl = iconUrl;
        this.imageUrl = imageUrl;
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
        return iconUrl;
    }

    public String getImage_url() {
        return imageUrl;
    }
}
