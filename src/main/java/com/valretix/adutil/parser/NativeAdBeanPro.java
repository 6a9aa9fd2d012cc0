/*
 * A plain holder with public fields. Unlike NativeAdBean, imageUrl is a list; AdxAdLoader fills it
 * with one local path per image URL of the ad.
 */
package com.valretix.adutil.parser;

import java.util.List;

/**
 * A native ad as NativeAdManager hands it to the host.
 */
public class NativeAdBeanPro {

    public String platformName;
    public String ourBlockId;
    public String adId;
    public String title;
    public String desc;
    public String iconUrl;
    public List<String> imageUrl;
    public String clickUrl;
    public String actionText;
    /** The app's rating, when the ad is for an app. */
    public double score;
}
