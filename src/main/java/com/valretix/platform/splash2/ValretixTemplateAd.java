/*
 * Adapts the own AdxAdLoader native ad to the TemplateAd flow. load sets up one loader with a
 * status listener and asks it for an ad. When the loader reports its cache ready, the listener
 * takes the ad from NativeCacheManager into the inherited loaded field and hands a bean to the
 * template. Exposure, click and close of the shown ad go back to the same loader, so exposed,
 * clicked and closed need load to have run first.
 */
package com.valretix.platform.splash2;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.AdxAdLoader;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * The Valretix_YS template ad: the own native ad (AdxAdLoader), taken from the native cache once
 * its material is on disk. The loader reports its own exposure, click and close.
 */
public class ValretixTemplateAd extends TemplateAd<NativeAdBeanPro> {

    public static final String NAME = "Valretix_YS";
    public static final String VERSION = "3.12.0";

    /**
     * Made once and kept for the life of this object; null until the first load.
     */
    private AdxAdLoader adxAd;

    public ValretixTemplateAd(String logTag) {
        super(logTag, NAME, VERSION);
    }

    @Override
    protected void load(Activity activity, String appKey, final String thirdBlockId) {
        // The loader is set up by the first preload, for its block id; later preloads reuse it.
        if (adxAd == null) {
            adxAd = new AdxAdLoader();
            adxAd.init(activity, appKey, thirdBlockId, new AdStatusListener() {
                @Override
                public void onAdShow(String id, String source) {
                    // Show, click and close are only logged here; the loader's own exposure, click
                    // and close are driven by exposed, clicked and closed below.
                    Logger.d(logTag, "onAdShow");
                }

                @Override
                public void onAdClick(String id) {
                    Logger.d(logTag, "onAdClick");
                }

                @Override
                public void onAdClose(String id) {
                    Logger.d(logTag, "onAdClose");
                }

                @Override
                public void onAdFailed(String id, ValretixAdsError error, String msg) {
                    // Load and play failures of the loader both end in the template's failure
                    // path.
                    onFailed(error, msg);
                }

                @Override
                public void onCacheReady(String key) {
                    // Reads the cache with "Valretix" as the source and the block id captured when
                    // the listener was made, which is the first load's id. A missing entry becomes
                    // an internal-error failure rather than a template with no ad.
                    loaded = NativeCacheManager.getInstance().getNativeCache(thirdBlockId, "Valretix");
                    if (loaded == null) {
                        onFailed(ValretixAdsError.INTERNAL_ERROR, "The loaded ad is not in the native cache.");
                        return;
                    }
                    NativeAdBean bean = newBean();
                    bean.iconUrl = loaded.iconUrl;
                    // Only the first image of the list is used, e.g. [a, b] gives a. A null or
                    // empty list gives a null image URL.
                    bean.imageUrl = loaded.imageUrl == null || loaded.imageUrl.isEmpty() ? null : loaded.imageUrl.get(0);
                    bean.title = loaded.title;
                    bean.desc = loaded.desc;
                    // The score is passed in its string form; the template gets the block id, the
                    // bean and the action text with it.
                    template.setAd(null, thirdBlockId, bean, String.valueOf(loaded.score), loaded.actionText);
                }
            });
        }
        // Every call asks for a new ad, the first one included, right after the loader is set up.
        adxAd.loadAd();
    }

    @Override
    protected void exposed(NativeAdBeanPro shown) {
        // Needs load to have made the loader first.
        adxAd.onAdExposure(shown);
    }

    @Override
    protected void clicked(Activity activity, NativeAdBeanPro shown) {
        adxAd.onAdClick(activity, shown);
    }

    @Override
    protected void closed(NativeAdBeanPro shown) {
        adxAd.onAdClose(shown);
    }
}
