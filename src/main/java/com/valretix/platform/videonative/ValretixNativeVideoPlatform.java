/*
 * Gives TemplateVideoPlatform a ValretixTemplateAd with its own log tag and reuses that ad's name
 * and version. CLASS_NAME is this class's own name, since it depends on no outside SDK class.
 */
package com.valretix.platform.videonative;

import com.valretix.platform.splash2.ValretixTemplateAd;

/** The Valretix_YS video platform: the own native ad (AdxAdLoader) played inside the HTML template. */
public class ValretixNativeVideoPlatform extends TemplateVideoPlatform {

    public static final String CLASS_NAME = "com.valretix.platform.videonative.ValretixNativeVideoPlatform";
    public static final String NAME = ValretixTemplateAd.NAME;
    public static final String VERSION = ValretixTemplateAd.VERSION;

    public ValretixNativeVideoPlatform() {
        super(new ValretixTemplateAd("ValretixAds_ValretixNativeVideo"));
    }

}
