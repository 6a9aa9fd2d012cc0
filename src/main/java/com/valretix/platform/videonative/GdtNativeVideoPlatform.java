/*
 * Gives TemplateVideoPlatform a GdtTemplateAd with its own log tag. The platform's name and
 * version are those of GdtTemplateAd, and CLASS_NAME names the SDK class the platform rests on.
 */
package com.valretix.platform.videonative;

import com.valretix.platform.splash2.GdtTemplateAd;

/** The GDT_YS video platform: one GDT NativeAD item played inside the HTML template. */
public class GdtNativeVideoPlatform extends TemplateVideoPlatform {

    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";
    public static final String NAME = GdtTemplateAd.NAME;
    public static final String VERSION = GdtTemplateAd.VERSION;

    public GdtNativeVideoPlatform() {
        super(new GdtTemplateAd("ValretixAds_GdtNativeVideo"));
    }

}
