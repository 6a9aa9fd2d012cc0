/*
 * Bridges a TemplateAd to the video mediation interface. The constructor attaches this platform to
 * the ad under the "video_global_config" key, and name and status are read from the ad. preload
 * and show are handed to the ad, which calls back through the TemplateAd.Platform methods. Those
 * methods forward to the mediation listener and, on finish, send the reward or skip report and
 * then the close report as video reports.
 */
package com.valretix.platform.videonative;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.splash2.TemplateAd;
import com.valretix.platform.video.BaseVideoPlatform;

/**
 * A video platform that plays its TemplateAd inside the HTML template for the template's time. It
 * is ready (status 2) once the ad and the template are both in place; extra is the JSON
 * {appSecret, time, htmlUrl}. The template's close finishes the video as complete ("08"), its skip
 * as not complete ("16"), then "07". Our block id is set by show.
 */
public abstract class TemplateVideoPlatform extends BaseVideoPlatform implements TemplateAd.Platform {

    private final TemplateAd<?> ad;
    private MediationVideoListener listener;

    protected TemplateVideoPlatform(TemplateAd<?> ad) {
        this.ad = ad;
        // Attached at construction, so the ad can call back from its very first preload.
        ad.attach(this, "video_global_config");
    }

    @Override
    public String getPlatformName() {
        return ad.getName();
    }

    @Override
    public int getStatusCode() {
        return ad.getStatus();
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    @Override
    public void preload(Activity activity, String appKey, String zoneId, String extra, MediationVideoListener listener) {
        // While the ad is busy, a preload is dropped without a listener call and without replacing
        // the listener, so the earlier caller keeps the callbacks.
        if (ad.isBusy()) {
            return;
        }
        this.listener = listener;
        // The last argument is the text that names the required arguments.
        ad.preload(activity, appKey, zoneId, null, extra, "activity, appKey, zoneId or extra");
    }

    @Override
    public void show(Activity activity, String zoneId, String ourBlockId) {
        // zoneId is not used; the ad shows what it has loaded.
        ad.show(activity, ourBlockId);
    }

    @Override
    public void report(AdReporter.ReportEvent event) {
        // Reports the ad sends arrive here and go out on the video channel.
        AdReporter.getInstance().reportVideo(event);
    }

    @Override
    public void onLoaded(String blockId) {
        if (listener != null) {
            listener.onAdLoaded(blockId);
        }
    }

    @Override
    public void onLoadFailed(String blockId, ValretixAdsError error, String msg) {
        if (listener != null) {
            listener.onAdLoadFailed(blockId, error, msg);
        }
    }

    @Override
    public void onStarted(String blockId) {
        if (listener != null) {
            listener.onVideoStarted(blockId, ad.getName());
        }
    }

    @Override
    public void onClicked(String blockId) {
        if (listener != null) {
            listener.onVideoClicked(blockId);
        }
    }

    @Override
    public void onFinished(String blockId, boolean complete) {
        // complete true sends REWARD then CLOSE, false sends SKIP then CLOSE; the listener hears
        // last, with the same flag.
        ad.report(complete ? AdReporter.EventType.REWARD : AdReporter.EventType.SKIP);
        ad.report(AdReporter.EventType.CLOSE);
        if (listener != null) {
            listener.onVideoFinished(blockId, complete);
        }
    }

    @Override
    public void onShowFailed(String blockId, ValretixAdsError error, String msg) {
        if (listener != null) {
            // The error and the message are dropped; the listener gets only the block id.
            listener.onPlayFailed(blockId);
        }
    }
}
