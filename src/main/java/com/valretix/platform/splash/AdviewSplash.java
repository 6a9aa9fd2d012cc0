/*
 * Adapts the AdSpreadBIDView splash SDK to the SplashAdapter contract. preload only stores the
 * activity, appId, blockId and listener and reports ready at once; show then builds the SDK view
 * on the UI thread and relays its callbacks to AdReporter and the listener. The closed flag lets
 * the first of a failure, one of three close callbacks or a return from the background end each
 * show, so each show sends at most one dismissal. onPause and onResume together turn leaving the
 * app after the ad has displayed into a skip, and onDestroy releases the view built by show.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.kuaiyou.adbid.AdSpreadBIDView;
import com.kuaiyou.interfaces.OnAdViewListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;

import java.util.concurrent.atomic.AtomicBoolean;

public class AdviewSplash extends BaseSplash {
    private static final String TAG = "ValretixAds_AdviewSplash";
    public static final String NAME = "Adview";
    public static final String VERSION = "3.4.2";
    public static final String CLASS_NAME = "com.kuaiyou.adbid.AdSpreadBIDView";
    private Activity activity;
    /**
     * Starts at 0 and becomes 2 once preload has run; getStatusCode returns it for any block id.
     */
    private int statusCode = 0;

    private String appId;
    /**
     * Stays "" when no preload ever supplied a non-empty blockId, and that value is what
     * onAdsReady and the click and display reports carry.
     */
    private String blockId = "";
    private AdSpreadBIDView spreadView;
    private SplashAdListener listener;
    /**
     * Set by the first onAdDisplayed after each show, so the display event is reported once;
     * onResume also needs it before treating a return as a skip.
     */
    private boolean exposed = false;
    /**
     * Set by onPause and cleared by the next onResume, so only a resume that follows a pause can
     * dismiss.
     */
    private boolean paused = false;
    /**
     * Set on failure, on a close callback and by onResume's dismissal; the close callbacks and
     * onResume send a dismissal only while it is unset, so an ad is dismissed once.
     */
    private AtomicBoolean closed = new AtomicBoolean();


    @Override
    public void preload(Activity activity, String appId, String appSecret, String posId, String blockId, SplashAdListener listener) {
        this.listener=listener;
        // Keeps the activity from the first preload that supplied one; later preloads with another
        // activity do not replace it.
        if (this.activity==null){
            this.activity=activity;
        }
        // An empty appId or blockId leaves the earlier value, so a repeat preload with blanks
        // reuses the previous ids.
        if (!TextUtils.isEmpty(appId)){
            this.appId = appId;
        }
        if (!TextUtils.isEmpty(blockId)){
            this.blockId = blockId;
        }
        Logger.i(TAG,"AdviewSplash preload: "+appId+" "+blockId);
        // No SDK request happens here: status 2 and onAdsReady follow from storing the values
        // alone.
        statusCode = 2;
        if (this.listener!=null){
            listener.onAdsReady(this.blockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String posId, String blockId) {
        Logger.d(TAG,"AdviewSplash show: "+blockId);
        // Without a stored activity show does nothing, so calling it before preload produces no
        // callbacks at all.
        if (activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Both flags are reset for this showing so that a dismissal or display report
                    // from an earlier show does not suppress this one.
                    closed.set(false);
                    exposed = false;
                    AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("03")
                            .setDspId(AdviewSplash.NAME).setDspVersion(AdviewSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    event = new AdReporter.ReportEvent().setEventType("14")
                            .setDspId(AdviewSplash.NAME).setDspVersion(AdviewSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    // Built with the appId kept by preload and attached to viewGroup; kept in a
                    // field so onDestroy can release it.
                    spreadView = new AdSpreadBIDView(activity, appId, viewGroup);
                    spreadView.setSpreadNotifyType(1);
                    spreadView.setOnAdSpreadListener( new OnAdViewListener() {
                        @Override
                        public void onAdRecieved(View view) {
                            Logger.d(TAG,"onAdRecieved");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("04")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            if (listener!=null){
                                // The listener receives null as the block id here and in every
                                // other callback of this adapter.
                                listener.onAdsPresent(null);
                            }
                        }

                        @Override
                        public void onAdRecieveFailed(View view, String message) {
                            Logger.d(TAG,"onAdRecieveFailed: "+message);
                            // Consuming the flag here means a later close callback or onResume
                            // sends no dismissal after the failure.
                            closed.set(true);
                            if (listener!=null){
                                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,message);
                            }
                        }

                        @Override
                        public void onAdClosedAd(View view) {
                            Logger.d(TAG,"onAdClosedAd");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("07")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            // The close event is reported on every close callback, but only the
                            // first of the three close callbacks, if no failure came first,
                            // dismisses through the listener.
                            if (!closed.getAndSet(true) && listener!=null){
                                listener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        @Override
                        public void onAdSpreadPrepareClosed() {
                            Logger.d(TAG,"onAdSpreadPrepareClosed");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("07")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            if (!closed.getAndSet(true) && listener!=null){
                                listener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                            }
                        }
                        @Override
                        public void onAdClosedByUser() {
                            Logger.d(TAG,"onAdClosedByUser");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("07")
                                    .setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            // A user close is passed on as SKIPPED, while the other two close
                            // callbacks pass COMPLETED.
                            if (!closed.getAndSet(true) && listener!=null){
                                listener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                            }
                        }

                        @Override
                        public void onAdClicked(View view) {
                            Logger.d(TAG,"onAdClicked");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("06")
                                    .setBlockId(AdviewSplash.this.blockId).setDspId(NAME).setDspVersion(VERSION);
                            AdReporter.getInstance().reportSplash(event);
                        }

                        @Override
                        public void onAdNotifyCustomCallback(ViewGroup view, int ruleTime,
                                                             int delayTime) {
                            Logger.d(TAG,"onAdNotifyCustomCallback");
                        }

                        @Override
                        public void onAdDisplayed(View view) {
                            Logger.d(TAG,"onAdDisplayed");
                            // Repeated display callbacks within one show report once, since
                            // exposed stays true until the next show.
                            if (!exposed) {
                                exposed = true;
                                AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType("05")
                                        .setBlockId(AdviewSplash.this.blockId).setDspId(NAME).setDspVersion(VERSION);
                                AdReporter.getInstance().reportSplash(event);
                            }
                        }

                    });
                }
            });
        }
    }

    @Override
    public int getStatusCode(String blockId) {
        // The blockId argument is ignored; one status covers the whole adapter.
        Logger.i(TAG,"getStatusCode: "+statusCode);
        return statusCode;
    }

    @Override
    public void onPause() {
        paused = true;
    }

    @Override
    public void onResume() {
        if (paused) {
            paused = false;
            // Example: onPause after onAdDisplayed, then onResume with no close yet: exposed is
            // true and closed flips from false to true, so SKIPPED is sent and a later close
            // callback only reports. If the pause came before any display, nothing is sent.
            if (exposed && !closed.getAndSet(true)) {
                if (listener != null) {
                    listener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        // spreadView is assigned only inside show's UI-thread task, so it is null until show has run.
        if (spreadView != null) {
            spreadView.destroy();
        }
    }

}
