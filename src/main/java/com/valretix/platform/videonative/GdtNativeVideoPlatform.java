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

    // Declared here, not only inherited, so that the ready call has this class in its stack: the
    // video tests tell by the stack which adapter reported ready (VideoPlays.Host.readyFrom).
    @Override
    public void onLoaded(String blockId) {
        super.onLoaded(blockId);
    }
}
