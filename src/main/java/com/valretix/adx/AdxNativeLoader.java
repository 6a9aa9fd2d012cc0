/*
 * Adds a one-argument onAdClick that passes a null activity, so AdxAdLoader falls back to the
 * activity given to init; everything else is inherited unchanged.
 */
package com.valretix.adx;

import com.valretix.adutil.parser.NativeAdBeanPro;

/**
 * The own native ad as NativeAdManager's adapter drives it. init(activity, mediaId, appKey,
 * listener) is AdxAdLoader's init: mediaId is the app key and appKey the block id (the adapter
 * passes the platform's app key and block id in that order); the ad lands in NativeCacheManager
 * under that block id, where NativeAdManager looks for our block id: the native config gives the
 * own platform our block id as its block id. A click opens the landing with the activity given to
 * init.
 */
public class AdxNativeLoader extends AdxAdLoader {

    /**
     * Implicitly calls AdxAdLoader's constructor, so it takes the same super argument.
     */
    public AdxNativeLoader() {
    }

    public void onAdClick(NativeAdBeanPro bean) {
        onAdClick(null, bean);
    }
}
