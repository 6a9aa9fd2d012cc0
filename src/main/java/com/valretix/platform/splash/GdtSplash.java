/*
 * Adapts the GDT SplashAD SDK as a splash adapter. preload stores the activity, appId, posId and
 * blockId and reports ready without any SDK call; show then creates a SplashAD on the UI thread
 * with the stored ids and the given container, and relays its callbacks to AdReporter and the
 * listener, passing the stored blockId. It keeps no once-only flag, so each SDK callback is
 * forwarded as it arrives, and its lifecycle methods do nothing.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/*
* gdt开屏广告
* **/
public class GdtSplash extends BaseSplash {
    private static final String TAG = "ValretixAds_GDTSplash";
    public static final String NAME = "GDT";
    public static final String VERSION = "4.18.569";
    public static final String CLASS_NAME = "com.qq.e.ads.splash.SplashAD";
    private Activity activity;
    /**
     * 0 until preload runs, then 2, whatever blockId getStatusCode is asked about.
     */
    private int statusCode = 0;
    /**
     * These default to "" and an empty argument to preload keeps the earlier value, so show builds
     * the SDK request from the latest non-empty ids.
     */
    private String appId = "";
    private String posId = "";
    private String blockId = "";
    private SplashAdListener listener;

    @Override
    public int getStatusCode(String blockId) {
        return statusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String appSecret, String posId, String blockId, SplashAdListener listener) {
        this.listener=listener;
        // Keeps the activity from the first preload that supplied one.
        if (this.activity==null){
            this.activity=activity;
        }
        if (!TextUtils.isEmpty(appId)){
            this.appId = appId;
        }
        if (!TextUtils.isEmpty(posId)){
            this.posId = posId;
        }
        if (!TextUtils.isEmpty(blockId)){
            this.blockId = blockId;
        }
        Logger.i(TAG, "GDTSplash preload");
        statusCode=2;
        if (this.listener!=null){
            listener.onAdsReady(this.blockId);
        }
    }

    /**
     * Uses the posId stored by preload; the ourBlockId argument only appears in the log. Does nothing
     * when no activity was stored.
     */
    @Override
    public void show(final ViewGroup viewGroup, String thirdBlockId, String ourBlockId) {
        Logger.i(TAG, "GDTSplash preload: " + appId+" "+posId+" "+ourBlockId);
        if (activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType("03")
                            .setDspId(GdtSplash.NAME).setDspVersion(GdtSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    event = new AdReporter.ReportEvent().setEventType("14")
                            .setDspId(GdtSplash.NAME).setDspVersion(GdtSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    // Constructing SplashAD is the only SDK call; the instance is not stored, and
                    // the final argument is passed to the SDK unchanged.
                    new SplashAD(activity, viewGroup, appId, posId, new SplashADListener() {
                        @Override
                        public void onADDismissed() {
                            Logger.d(TAG, "onADDismissed");
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType("07")
                                    .setDspId(GdtSplash.NAME).setDspVersion(GdtSplash.VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            if (listener!=null){
                                // Every dismissal is passed on as COMPLETED; no callback in this
                                // adapter yields SKIPPED.
                                listener.onAdsDismissed(GdtSplash.this.blockId, ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        @Override
                        public void onNoAD(AdError adError) {
                            Logger.d(TAG, "onNoAD: " + adError.getErrorCode() + "   " + adError.getErrorMsg());
                            if (listener!=null){
                                // The failure message is the SDK's error message after a fixed
                                // prefix, with the stored blockId as the block.
                                listener.onAdsFailure(GdtSplash.this.blockId,ValretixAdsError.INTERNAL_ERROR,"onNoAd errorMsg-->"+adError.getErrorMsg());
                            }
                        }

                        @Override
                        public void onADPresent() {
                            Logger.d(TAG, "onADPresent");
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType("05")
                                    .setDspId(GdtSplash.NAME).setDspVersion(GdtSplash.VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            if (listener!=null){
                                // Presentation both sends the display report and tells the
                                // listener, while onADExposure below only logs.
                                listener.onAdsPresent(GdtSplash.this.blockId);
                            }
                        }

                        @Override
                        public void onADClicked() {
                            Logger.d(TAG, "onADClicked");
                            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType("06")
                                    .setDspId(GdtSplash.NAME).setDspVersion(GdtSplash.VERSION);
                            // A click is reported but not passed to the listener.
                            AdReporter.getInstance().reportSplash(event);
                        }

                        @Override
                        public void onADTick(long l) {
                            // Ticks are only logged; the listener sees no countdown.
                            Logger.d(TAG, "onADTick: " + l);
                        }

                        @Override
                        public void onADExposure() {
                            Logger.d(TAG, "GDT splash ad on exposure.");
                        }
                    }, 3000);
                }
            });
        }
    }

    /**
     * Pause, resume and destroy need no work, since show keeps no view, handler or flag to
     * release.
     */
    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

}
