/*
 * Supplies a GdtTemplateAd with its own log tag to TemplateInterstitialPlatform, which does all
 * the loading, showing and listener work.
 */
package com.valretix.platform.interstitialnative;

import com.valretix.platform.splash2.GdtTemplateAd;

/** The GDT_YS interstitial platform: one GDT NativeAD item shown inside the HTML template. */
public class GdtNativeInterstitialPlatform extends TemplateInterstitialPlatform {

    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    /**
     * Name and version are taken from GdtTemplateAd, so this class and the ad's reports agree.
     */
    public static final String NAME = GdtTemplateAd.NAME;
    public static final String VERSION = GdtTemplateAd.VERSION;

    public GdtNativeInterstitialPlatform() {
        super(new GdtTemplateAd("ValretixAds_GdtNativeInterstitial"));
    }
}
