/*
 * A singleton interstitial built on BaseAdxAd. init stores the listener and calls setUp; after
 * that, onReady and onFailed forward load results to the listener with the ad's own block id. The
 * loaded ad waits in the inherited readyAd. show takes it, clears it so it is shown only once, and
 * builds an overlay with the image and a close control. Show, click and close events carry the
 * placement id passed to show, not the ad's block id.
 */
package com.valretix.adx;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.AdData;
import com.valretix.common.utils.Logger;
import com.valretix.listener.AdStatusListener;

/**
 * The own interstitial ad (despite the name, not a file downloader). A load takes the DSP
 * interstitial ad, its image downloaded by AdCacheManager into AD_INTERSTITIAL_ROOT_PATH; show
 * puts the image over the activity with a close control.
 */
public class AdDownloader extends BaseAdxAd {

    private static final String TAG = "ValretixAds_AdxInterstitial";

    private static AdDownloader instance;

    private AdStatusListener listener;

    private AdDownloader() {
        super(2);
    }

    /**
     * Synchronized so concurrent first calls still create a single instance.
     */
    public static synchronized AdDownloader getInstance() {
        if (instance == null) {
            instance = new AdDownloader();
        }
        return instance;
    }

    public void init(Context context, String appKey, AdStatusListener listener) {
        Logger.i(TAG, "init: " + appKey);
        // Set before setUp because onReady and onFailed use the listener without a null check.
        this.listener = listener;
        setUp(context, appKey, null);
    }

    @Override
    protected void onReady(AdData.AdInfo adInfo) {
        listener.onCacheReady(adInfo.getpBlockId());
    }

    @Override
    protected void onFailed(AdData.AdInfo adInfo, String msg) {
        // adInfo may be null here; the block id then becomes an empty string.
        listener.onAdFailed(adInfo == null ? "" : adInfo.getpBlockId(), ValretixAdsError.INTERNAL_ERROR, msg);
    }

    /** The loaded ad not yet shown, or null. */
    public AdData.AdInfo getAdInfoCache() {
        return readyAd;
    }

    /** Shows the loaded ad over {@code activity} (main thread); events carry {@code placementId}. */
    public void show(final Activity activity, final String placementId) {
        final AdData.AdInfo adInfo = readyAd;
        // No ad, or an ad without image URLs, gives a null bitmap. Otherwise the first URL is
        // mapped to its local file under the interstitial root and decoded, which also gives null
        // when that file is missing or cannot be decoded.
        Bitmap bitmap = adInfo == null || adInfo.getExtraInfo().getImgUrls().isEmpty() ? null
                : BitmapFactory.decodeFile(localPath(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH,
                adInfo.getExtraInfo().getImgUrls().get(0)));
        if (bitmap == null) {
            listener.onAdFailed(placementId, ValretixAdsError.INTERNAL_ERROR, "No interstitial image to show");
            return;
        }
        // readyAd is cleared only once the bitmap is known, so a failed show keeps the ad for a
        // later try.
        readyAd = null;
        final FrameLayout root = overlay(activity, 0xB3000000);
        ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setImageBitmap(bitmap);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The captured adInfo is used, not readyAd, so the click refers to the ad on
                // screen even after a new load has filled readyAd.
                click(activity, adInfo, placementId);
                listener.onAdClick(placementId);
            }
        });
        root.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        addCornerButton(root, "Close").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The overlay is removed before the close is reported and onAdClose is called.
                removeView(root);
                report(adInfo, placementId, "07", null);
                listener.onAdClose(placementId);
            }
        });
        // The show is reported only after both views are added to the overlay.
        report(adInfo, placementId, "05", adInfo.getEventTraking().getReportDataShowUrls());
        listener.onAdShow(placementId, PLATFORM_NAME);
    }
}
