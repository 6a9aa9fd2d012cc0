/*
 * Loads InMobi native ads for the shared native flow in SdkNativePlatform. Preload runs load on
 * the UI thread, which starts the SDK and requests one InMobiNative. That ad's LoadListener turns
 * the loaded ad's custom content into a bean, or reports a failure, for the block it was made for.
 * The base class then keeps each InMobiNative behind its bean, and show, click and unbindView hand
 * it back here to count the impression, open the landing page or destroy it. Block ids must parse
 * as a long, since the InMobiNative constructor takes the placement as a number.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.common.utils.Logger;
import com.valretix.platform.thirdparty.InMobiSdkManager;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Adapter over the InMobi native ad. Each preload loads a new InMobiNative, turns its image into a
 * NativeAdBeanPro in NativeCacheManager and keeps the InMobi ad behind that bean for the
 * impression, click and release calls.
 */
public class InmobiNativePlatform extends SdkNativePlatform<InMobiNative> {
    public static final String NAME = "Inmobi";
    public static final String VERSION = "7.1.1";
    public static final String CLASS_NAME = "com.inmobi.ads.InMobiNative";

    private static final String LOG_TAG = "ValretixAds_InmobiNative";

    public InmobiNativePlatform() {
        // "InMobi" names the SDK in the not-found failure, and CLASS_NAME is the class that
        // preload looks up by reflection before it loads anything.
        super(NAME, VERSION, CLASS_NAME, LOG_TAG, "InMobi");
    }

    @Override
    protected String checkBlockId(String thirdBlockId) {
        try {
            // Only the parse matters: "12345" passes, while "12a" or a value beyond the long range
            // throws and becomes the invalid-argument message. A null id also throws
            // NumberFormatException.
            Long.valueOf(thirdBlockId);
            return null;
        } catch (NumberFormatException e) {
            return "The param thirdBlockId is not a number.";
        }
    }

    @Override
    protected void load(Activity activity, String appKey, String thirdBlockId, String ourBlockId) {
        // The SDK is initialised with the app key on every preload, before the ad object is
        // created.
        InMobiSdkManager.get().initInMobiSDK(activity, appKey);
        // checkBlockId has already ensured that the id parses. The InMobiNative is not kept here;
        // the listener hands it to adLoaded, which stores it behind the bean.
        new InMobiNative(activity, Long.valueOf(thirdBlockId), new LoadListener(ourBlockId)).load();
    }

    @Override
    protected boolean canShowIn(View parentView) {
        // A null parent makes show do nothing, which keeps exposeAd from reading a context and a
        // width off null.
        return parentView != null;
    }

    @Override
    protected void exposeAd(InMobiNative ad, View parentView) {
        // The primary view is asked for only to count the impression; the host draws the ad.
        ad.getPrimaryViewOfWidth(parentView.getContext(), null,
                parentView instanceof ViewGroup ? (ViewGroup) parentView : null, parentView.getWidth());
    }

    @Override
    protected void clickAd(InMobiNative ad, View parentView) {
        ad.reportAdClickAndOpenLandingPage();
    }

    @Override
    protected void releaseAd(InMobiNative ad) {
        ad.destroy();
    }

    /**
     * The load of one preload, for the block it was made for. Only the load callbacks act; the
     * impression and click are reported by show and click.
     */
    private class LoadListener implements InMobiNative.NativeAdListener {
        private final String ourBlockId;

        LoadListener(String ourBlockId) {
            this.ourBlockId = ourBlockId;
        }

        @Override
        public void onAdLoadSucceeded(InMobiNative ad) {
            // The image URL is read from screenshots.url of the custom content.
            JSONObject content = ad.getCustomAdContent();
            JSONObject screenshots = content == null ? null : content.optJSONObject("screenshots");
            // Missing custom content and a missing screenshots object both end here as a
            // third-party failure, and no bean is cached.
            if (screenshots == null) {
                adFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR, "InMobi ad has no custom ad content.");
                return;
            }
            NativeAdBeanPro bean = new NativeAdBeanPro();
            bean.imageUrl = new ArrayList<>();
            bean.imageUrl.add(screenshots.optString("url"));
            adLoaded(ourBlockId, bean, ad);
        }

        @Override
        public void onAdLoadFailed(InMobiNative ad, InMobiAdRequestStatus requestStatus) {
            // The status code and the message, joined by a space, become the failure message.
            adFailed(ourBlockId, ValretixAdsError.THIRD_PARTY_ERROR,
                    requestStatus.getStatusCode() + " " + requestStatus.getMessage());
        }

        @Override
        public void onAdFullScreenWillDisplay(InMobiNative ad) {
        }

        @Override
        public void onAdFullScreenDisplayed(InMobiNative ad) {
        }

        @Override
        public void onAdFullScreenDismissed(InMobiNative ad) {
        }

        @Override
        public void onUserWillLeaveApplication(InMobiNative ad) {
        }

        @Override
        public void onAdImpressed(InMobiNative ad) {
            // Impression and click callbacks are only logged; the reports for them are sent by
            // SdkNativePlatform.show and click.
            Logger.d(LOG_TAG, "onAdImpressed");
        }

        @Override
        public void onAdClicked(InMobiNative ad) {
            Logger.d(LOG_TAG, "onAdClicked");
        }

        @Override
        public void onMediaPlaybackComplete(InMobiNative ad) {
        }

        @Override
        public void onAdStatusChanged(InMobiNative ad) {
        }

        @Override
        public void onUserSkippedMedia(InMobiNative ad) {
        }
    }
}
