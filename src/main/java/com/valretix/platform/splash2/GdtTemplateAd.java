/*
 * Loads one GDT native ad item for a template ad. Load requests a single item, and onADLoaded
 * copies its icon, image, title and description into a bean. It passes that bean, with the app
 * score and an action label, to NativeTemplate.setAd, which downloads the images and joins the ad
 * with the template. Every GDT failure becomes onFailed. At show time the captured item is told of
 * the exposure and the click, with the template's page view.
 */
package com.valretix.platform.splash2;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.Logger;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.qq.e.comm.util.AdError;

import java.util.List;

/**
 * The GDT_YS template ad: one GDT NativeAD item, its icon and image downloaded before it counts as
 * loaded.
 */
public class GdtTemplateAd extends TemplateAd<NativeADDataRef> implements NativeAD.NativeAdListener {

    public static final String NAME = "GDT_YS";
    public static final String VERSION = "4.18.569";

    private Context context;
    private String thirdBlockId = "";
    private NativeAD nativeAd;

    public GdtTemplateAd(String logTag) {
        super(logTag, NAME, VERSION);
    }

    @Override
    protected void load(Activity activity, String appKey, String thirdBlockId) {
        // The application context, not the activity, is kept, and setAd later uses it for the
        // image downloads.
        this.context = activity.getApplicationContext();
        this.thirdBlockId = thirdBlockId;
        // The NativeAD of the first preload is reused; only one ad is requested.
        if (nativeAd == null) {
            nativeAd = new NativeAD(activity, appKey, thirdBlockId, this);
        }
        nativeAd.loadAD(1);
    }

    @Override
    public void onADLoaded(List<NativeADDataRef> ads) {
        // Only the first item is used; an empty list or a null first item is a failure.
        if (ads == null || ads.isEmpty() || ads.get(0) == null) {
            onFailed(ValretixAdsError.THIRD_PARTY_ERROR, "Third-party ads response data is error!");
            return;
        }
        // Set before setAd, so that a later show captures this item as the one to expose and
        // click.
        loaded = ads.get(0);
        NativeAdBean bean = newBean();
        bean.iconUrl = loaded.getIconUrl();
        bean.imageUrl = loaded.getImgUrl();
        bean.title = loaded.getTitle();
        bean.desc = loaded.getDesc();
        // The action label depends on whether the item is an app.
        template.setAd(context, thirdBlockId, bean, String.valueOf(loaded.getAPPScore()),
                loaded.isAPP() ? "免费下载" : "立即打开");
    }

    @Override
    public void onNoAD(AdError adError) {
        onFailed(ValretixAdsError.THIRD_PARTY_ERROR, "Third-party ads load failure, error code is " + adError.getErrorCode() + ", error msg is " + adError.getErrorMsg());
    }

    @Override
    public void onADError(NativeADDataRef nativeADDataRef, AdError adError) {
        // An error on one item is handled as a failed load.
        onNoAD(adError);
    }

    @Override
    public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
        Logger.v(logTag, "onADStatusChanged");
    }

    @Override
    protected void exposed(NativeADDataRef shown) {
        shown.onExposured(template.getView());
    }

    @Override
    protected void clicked(Activity activity, NativeADDataRef shown) {
        shown.onClicked(template.getView());
    }

    @Override
    protected void closed(NativeADDataRef shown) {
        // GDT is not told of the close
    }
}
