/*
 * Supplies a ValretixTemplateAd with its own log tag to TemplateInterstitialPlatform, which
 * handles preload, show, status and callbacks.
 */
package com.valretix.platform.interstitialnative;

import com.valretix.platform.splash2.ValretixTemplateAd;

/** The Valretix_YS interstitial platform: the own native ad (AdxAdLoader) shown inside the HTML template. */
public class ValretixNativeInterstitialPlatform extends TemplateInterstitialPlatform {

    /**
     * CLASS_NAME names this class itself, so a Class.forName check on it passes whenever this
     * class is present.
     */
    public static final String CLASS_NAME = "com.valretix.platform.interstitialnative.ValretixNativeInterstitialPlatform";
    public static final String NAME = ValretixTemplateAd.NAME;
    public static final String VERSION = ValretixTemplateAd.VERSION;

    public ValretixNativeInterstitialPlatform() {
        super(new ValretixTemplateAd("ValretixAds_ValretixNativeInterstitial"));
    }
}
