/*
 * A plain holder with public fields and no logic. Producers assign the fields directly, and until
 * they do, strings are null and the three colour channels are 0.
 */
package com.valretix.adutil.parser;

/**
 * A native ad as the template splash and the Uniplay native ads carry it. After its images are
 * downloaded, iconUrl and imageUrl are local file paths.
 */
public class NativeAdBean {

    public String platformName;
    public String ourBlockId;
    public String adId;
    public String title;
    public String desc;
    public String iconUrl;
    public String imageUrl;
    public String clickUrl;
    /** The host app's own icon, name and description, shown by the template. */
    public String icon;
    public String appName;
    public String appDesc;
    /** The icon's average colour. */
    public int red;
    public int green;
    public int blue;
}
