/*
 * Bridges a TemplateAd to the interstitial contract. preload and show are passed to the ad, and
 * getStatusCode returns the ad's status. The ad calls back through the TemplateAd.Platform methods
 * here, which forward to the AdStatusListener. Because the constructor attaches this object to the
 * ad, the ad's reports go through reportInterstitial.
 */
package com.valretix.platform.interstitialnative;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.listener.AdStatusListener;
import com.valretix.platform.interstitial.BaseInterstitialAdapter;
import com.valretix.platform.splash2.TemplateAd;

/**
 * An interstitial platform that shows its TemplateAd inside the HTML template. It is ready
 * (status 2) once the ad and the template are both in place; appSecret is the JSON
 * {appSecret, time, htmlUrl}. The template's close or skip closes the ad ("07"). Our block id,
 * the key of the listener's calls, is set by preload and by show.
 */
public abstract class TemplateInterstitialPlatform extends BaseInterstitialAdapter implements TemplateAd.Platform {

    /**
     * One ad per platform instance, kept for the instance's whole life.
     */
    private final TemplateAd<?> ad;
    /**
     * Replaced on each preload that is not skipped.
     */
    private AdStatusListener listener;

    protected TemplateInterstitialPlatform(TemplateAd<?> ad) {
        this.ad = ad;
        // Attaching here links the ad to this platform under the interstitial config key before
        // any preload.
        ad.attach(this, "interstitial_global_config");
    }

    @Override
    public void preload(Activity activity, String appKey, String thirdBlockId, String appSecret, String ourBlockId,
                        AdStatusListener listener) {
        // While the ad is busy, preload returns before touching the listener, so the earlier
        // listener keeps receiving the callbacks.
        if (ad.isBusy()) {
            return;
        }
        this.listener = listener;
        // The last argument names the checked parameters as one string.
        ad.preload(activity, appKey, thirdBlockId, ourBlockId, appSecret, "activity, appKey, thirdBlockId or appSecret");
    }

    @Override
    public void show(Activity activity, String thirdBlockId, String ourBlockId) {
        // thirdBlockId is not used; the ad is shown by our block id.
        ad.show(activity, ourBlockId);
    }

    @Override
    public int getStatusCode(String thirdBlockId) {
        // thirdBlockId is ignored; the status is the ad's own.
        return ad.getStatus();
    }

    @Override
    public void report(AdReporter.ReportEvent event) {
        AdReporter.getInstance().reportInterstitial(event);
    }

    @Override
    public void onLoaded(String blockId) {
        if (listener != null) {
            listener.onCacheReady(blockId);
        }
    }

    @Override
    public void onLoadFailed(String blockId, ValretixAdsError error, String msg) {
        if (listener != null) {
            listener.onAdFailed(blockId, error, msg);
        }
    }

    @Override
    public void onStarted(String blockId) {
        if (listener != null) {
            listener.onAdShow(blockId, ad.getName());
        }
    }

    @Override
    public void onClicked(String blockId) {
        if (listener != null) {
            listener.onAdClick(blockId);
        }
    }

    @Override
    public void onFinished(String blockId, boolean complete) {
        // The close event is reported here, before the listener call, whatever the value of
        // complete.
        ad.report(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onAdClose(blockId);
        }
    }

    @Override
    public void onShowFailed(String blockId, ValretixAdsError error, String msg) {
        // A show failure reaches the listener as onAdFailed, the same call as a load failure.
        if (listener != null) {
            listener.onAdFailed(blockId, error, msg);
        }
    }
}
