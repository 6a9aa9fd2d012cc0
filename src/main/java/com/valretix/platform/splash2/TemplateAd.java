/*
 * Drives one template ad of a video or interstitial platform through its states. Attach must come
 * first, since it sets the platform and creates the NativeTemplate that preload parses into and
 * downloads with. Preload then validates the arguments, reports "03", starts the template download
 * and asks the subclass to load its source's ad. NativeTemplate calls back onReady or onFailed,
 * which set the status, report and tell the platform. Show runs only on a ready ad, and turns the
 * page's present, click, dismissal and failure into status changes, reports, the subclass's source
 * calls and platform calls.
 */
package com.valretix.platform.splash2;

import android.app.Activity;
import android.text.TextUtils;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;
import com.valretix.platform.base.ParameterMessages;

/**
 * The ad of a "_YS" video or interstitial platform, shown in the HTML template full screen over
 * the activity: its status (0 idle, 1 loading, 2 ready, 3 shown, 4 failed), its reports ("03"
 * preload, "04" ready, "14" show, "05" shown, "06" click) and its show. It is ready once the ad and
 * the template are both in place. A subclass loads the ad of its source (A is the source's ad) and
 * tells the source of the exposure, click and close; the platform it is attached to sends the
 * reports and passes the events on to its listener.
 */
public abstract class TemplateAd<A> implements NativeTemplate.Callback {

    /** The video or interstitial platform that shows the ad. */
    public interface Platform {
        void report(AdReporter.ReportEvent event);

        void onLoaded(String blockId);

        void onLoadFailed(String blockId, ValretixAdsError error, String msg);

        void onStarted(String blockId);

        void onClicked(String blockId);

        /** The page ended the show: closed (complete) or skipped (not complete). */
        void onFinished(String blockId, boolean complete);

        void onShowFailed(String blockId, ValretixAdsError error, String msg);
    }

    protected final String logTag;
    private final String name;
    private final String version;
    private Platform platform;
    protected NativeTemplate template;

    private int status = 0;
    // our block id, set by an interstitial's preload and by show
    private String blockId = "";
    // the loaded ad; a show keeps its own, as a preload during the show may replace this
    protected A loaded;

    protected TemplateAd(String logTag, String name, String version) {
        this.logTag = logTag;
        this.name = name;
        this.version = version;
    }

    /** Called once by the platform's constructor; globalConfigKey is read by the template. */
    public void attach(Platform platform, String globalConfigKey) {
        // Until this runs, report, preload and show would reach a null platform or template.
        this.platform = platform;
        template = new NativeTemplate(logTag, globalConfigKey, this);
    }

    /** Requests the source's ad; NativeTemplate.setAd gets its data, onFailed a failure. */
    protected abstract void load(Activity activity, String appKey, String thirdBlockId);

    protected abstract void exposed(A shown);

    protected abstract void clicked(Activity activity, A shown);

    protected abstract void closed(A shown);

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void report(String eventType) {
        AdReporter.ReportEvent event = new AdReporter.ReportEvent()
                .setEventType(eventType)
                .setDspId(name)
                .setDspVersion(version)
                .setBlockId(blockId);
        // The event carries the block id current when it is sent, so a later preload or show with
        // another id changes what the following reports say.
        platform.report(event);
    }

    /** True, and a preload does nothing, while an ad is loading or ready. */
    public boolean isBusy() {
        // Idle (0), shown (3) and failed (4) all return false, so after a show or a failure a new
        // preload is not held back.
        if (status == 1 || status == 2) {
            Logger.v(logTag, "Ads are being loaded or have been loaded.");
            return true;
        }
        return false;
    }

    /**
     * Loads the ad and the template; extra is the JSON {appSecret, time, htmlUrl}. An empty
     * ourBlockId keeps the block id; argNames names the arguments in the invalid-argument failure.
     */
    public void preload(Activity activity, String appKey, String thirdBlockId, String ourBlockId, String extra,
                        String argNames) {
        if (!TextUtils.isEmpty(ourBlockId)) {
            // Taken before the checks, so that even the invalid-argument failure is reported for
            // this block.
            this.blockId = ourBlockId;
        }
        // parse runs last, and only when the other checks pass; it fills the template's time and
        // URL as a side effect.
        if (activity == null || TextUtils.isEmpty(appKey) || TextUtils.isEmpty(thirdBlockId) || !template.parse(extra)) {
            onFailed(ValretixAdsError.INVALID_ARGUMENT, ParameterMessages.getParameterInvalidLogger(argNames));
            return;
        }
        Logger.i(logTag, "preload: " + thirdBlockId + " " + ourBlockId);
        status = 1;
        report("03");
        // The template download starts before the ad load, because downloadHtml clears both ready
        // flags and must do so before the ad half can finish.
        template.downloadHtml();
        load(activity, appKey, thirdBlockId);
    }

    /** A bean for NativeTemplate.setAd, named for this source and our block. */
    protected NativeAdBean newBean() {
        NativeAdBean bean = new NativeAdBean();
        bean.platformName = name;
        bean.ourBlockId = blockId;
        return bean;
    }

    @Override
    public void onReady() {
        status = 2;
        report("04");
        platform.onLoaded(blockId);
    }

    @Override
    public void onFailed(ValretixAdsError error, String msg) {
        Logger.w(logTag, msg);
        status = 4;
        platform.onLoadFailed(blockId, error, msg);
    }

    /** Shows a ready ad; otherwise nothing happens. */
    public void show(final Activity activity, String ourBlockId) {
        Logger.i(logTag, "show: " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.blockId = ourBlockId;
        }
        // Any other status, including a show already under way, makes the call do nothing.
        if (status != 2) {
            return;
        }
        report("14");
        final A shown = loaded;
        template.show(activity, blockId, new SplashAdListener() {
            @Override
            public void onAdsReady(String id) {
            }

            @Override
            public void onAdsPresent(String id) {
                // Present comes once per show, so status 3, report "05" and the exposure happen
                // only once.
                status = 3;
                report("05");
                exposed(shown);
                platform.onStarted(blockId);
            }

            @Override
            public void onAdSkip(long userTime) {
            }

            @Override
            public void onAdsClick(String id) {
                report("06");
                clicked(activity, shown);
                platform.onClicked(blockId);
            }

            @Override
            public void onAdsDismissed(String id, ValretixAds.FinishState finishState) {
                closed(shown);
                // A close arrives as COMPLETED and counts as complete; a skip arrives as SKIPPED
                // and does not.
                platform.onFinished(blockId, finishState == ValretixAds.FinishState.COMPLETED);
            }

            @Override
            public void onAdsFailure(String id, ValretixAdsError error, String msg) {
                Logger.w(logTag, msg);
                // A failed show leaves the ad failed, so it cannot be shown again until a new
                // preload loads one.
                status = 4;
                platform.onShowFailed(blockId, error, msg);
            }
        });
    }
}
