/*
 * Loads one GDT native ad per preload and hands it to SdkNativePlatform as a NativeAdBeanPro
 * together with the GDT data object. load creates a NativeAD with a LoadListener bound to our
 * block id, so each result goes to the block that asked for it. exposeAd and clickAd pass the view
 * back to the GDT object kept behind the bean.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter over the GDT native ad. Each preload loads one ad, turns it into a NativeAdBeanPro in
 * NativeCacheManager and keeps the GDT ad behind that bean for the exposure and click calls.
 */
public class GdtNativePlatform extends SdkNativePlatform<NativeADDataRef> {
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.nativ.NativeAD";

    private static final String LOG_TAG = "ValretixAds_GdtNative";

    public GdtNativePlatform() {
        super(NAME, VERSION, CLASS_NAME, LOG_TAG, "GDT");
    }

    @Override
    protected void load(Activity activity, String appKey, String thirdBlockId, String ourBlockId) {
        // loadAD(1) asks for a single ad, and a new listener per call keeps preloads for different
        // blocks apart.
        new NativeAD(activity, appKey, thirdBlockId, new LoadListener(ourBlockId)).loadAD(1);
    }

    @Override
    protected void exposeAd(NativeADDataRef ref, View parentView) {
        // Exposure is reported to GDT through the same data object that was loaded for this bean.
        ref.onExposured(parentView);
    }

    @Override
    protected void clickAd(NativeADDataRef ref, View parentView) {
        ref.onClicked(parentView);
    }

    /**
     * The load of one preload, for the block it was made for.
     */
    private class LoadListener implements NativeAD.NativeAdListener {
        /**
         * Captured at preload time, so a later preload for another block cannot change where this
         * result goes.
         */
        private final String ourBlockId;

        LoadListener(String ourBlockId) {
            this.ourBlockId = ourBlockId;
        }

        @Override
        public void onADLoaded(List<NativeADDataRef> ads) {
            // Only the first ad is used; an empty or null list, or a null first item, is treated
            // as a failure.
            if (ads == null || ads.isEmpty() || ads.get(0) == null) {
                onFailed("GDT returned no ad.");
                return;
            }
            NativeADDataRef ref = ads.get(0);
            NativeAdBeanPro bean = new NativeAdBeanPro();
            bean.title = ref.getTitle();
            bean.desc = ref.getDesc();
            bean.iconUrl = ref.getIconUrl();
            bean.imageUrl = new ArrayList<>();
            // The single image URL is wrapped in a new list because the bean's image field is a
            // list.
            bean.imageUrl.add(ref.getImgUrl());
            bean.score = ref.getAPPScore();
            // App ads get a download action text and all others get an open action text.
            bean.actionText = ref.isAPP() ? "免费下载" : "立即打开";
            adLoaded(ourBlockId, bean, ref);
        }

        @Override
        public void onNoAD(AdError adError) {
            // Both SDK error paths become THIRD_PARTY_ERROR with the code and message; for
            // example, code 1 with message "x" gives "1 x".
            onFailed(adError.getErrorCode() + " " + adError.getErrorMsg());
        }

        @Override
        public void onADError(NativeADDataRef ref, AdError adError) {
            onFailed(adError.getErrorCode() + " " + adError.getErrorMsg());
        }

        @Override
        public void onADStatusChanged(NativeADDataRef ref) {
            // Status changes are only logged and never reach the bean or the listener.
            Logger.v(LOG_TAG, "onADStatusChanged");
        }

        private void onFailed(String msg) {
            adFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, msg);
        }
    }
}
