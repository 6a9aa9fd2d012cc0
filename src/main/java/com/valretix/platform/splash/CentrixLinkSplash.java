/*
 * Wraps the Centrixlink SDK, reached through its shared instance, as a splash adapter. preload
 * requires non-empty appId and appSecret and only then stores them and reports ready; show, on the
 * UI thread, starts the SDK with those keys, plays the splash into the given container and relays
 * SDK events to AdReporter and the listener. The ended flag lets the first of a show failure, a
 * close or a 5000 ms timer end each show, and onDestroy clears that timer. onPause and onResume do
 * nothing.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.centrixlink.SDK.AD_PlayError;
import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.SplashADEventListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.SplashAdListener;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/*
* Centrixlink开屏广告
* **/
public class CentrixLinkSplash extends BaseSplash {
    private static final String TAG = "ValretixAds_CentrixLinkSplash";
    public static final String NAME="CentrixLink";
    public static final String VERSION = "2.5.2";
    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";
    private Activity activity;
    /**
     * 0 until a preload with both keys present completes, then 2.
     */
    private int statusCode = 0;

    private String appId,appSecret;
    private String blockId = "";
    private SplashAdListener listener;
    private Handler handler;
    // Set by the first of the close, the failure and the timer below, so the ad ends once.
    private AtomicBoolean ended = new AtomicBoolean();

    @Override
    public int getStatusCode(String blockId) {
        return statusCode;
    }

    @Override
    public void preload(Activity activity, String appId, String appSecret, String posId, String blockId, SplashAdListener listener) {
        Logger.i(TAG, "CentrixlinkSplash preload:"+appId);
        // Keeps the activity from the first preload that supplied one, even if that preload then
        // fails on a missing key.
        if (this.activity==null){
            this.activity = activity;
        }
        if (!TextUtils.isEmpty(appId)){
            this.appId = appId;
        }else {
            // Failure goes through the listener passed in and returns before the listener and
            // statusCode are stored, so statusCode keeps its earlier value.
            if (listener!=null){
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,"Centrixlink appkey is empty");
            }
            return;
        }
        if (!TextUtils.isEmpty(appSecret)){
            this.appSecret = appSecret;
        }else {
            if (listener!=null){
                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,"Centrixlink AppSecret is empty");
            }
            return;
        }
        // An empty blockId keeps the earlier one, or "" if none was ever given.
        if (!TextUtils.isEmpty(blockId)){
            this.blockId = blockId;
        }
        this.listener = listener;
        statusCode=2;
        if (this.listener!=null){
            listener.onAdsReady(this.blockId);
        }
    }

    @Override
    public void show(final ViewGroup viewGroup, String posId, String blockId) {
        // Without a stored activity show does nothing, and no timer is started.
        if (activity!=null){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("03")
                            .setDspId(CentrixLinkSplash.NAME).setDspVersion(CentrixLinkSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    event = new AdReporter.ReportEvent().setEventType("14")
                            .setDspId(CentrixLinkSplash.NAME).setDspVersion(CentrixLinkSplash.VERSION);
                    AdReporter.getInstance().reportSplash(event);
                    // Reset before the SDK is started, so the callbacks and timer of this show
                    // start from an unset flag.
                    ended.set(false);
                    Centrixlink centrixlink = Centrixlink.sharedInstance();
                    // The SDK is started on every show, always with the keys stored by the last
                    // successful preload.
                    centrixlink.startWithAppID(activity,appId,appSecret);
                    centrixlink.playSplashAD(activity, viewGroup, new SplashADEventListener() {
                        @Override
                        public void centrixlinkSplashADDidShow(Map info) {
                            Logger.d(TAG,"onShowSplashPresentView");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("05")
                                    .setDspId(CentrixLinkSplash.NAME).setBlockId(CentrixLinkSplash.this.blockId).setDspVersion(CentrixLinkSplash.VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            // Presentation is not guarded by ended, so it is forwarded even if the
                            // timer has already dismissed.
                            if (listener!=null){
                                listener.onAdsPresent(null);
                            }
                        }

                        @Override
                        public void centrixlinkSplashADShowFail(AD_PlayError error) {
                            Logger.d(TAG,"onShowSplashError: 16908299");
                            // A failure consumes the flag, so neither the close callback nor the
                            // timer sends a dismissal afterwards.
                            if (!ended.getAndSet(true) && listener!=null){
                                // A null error gives an empty message instead of a description.
                                listener.onAdsFailure(null, ValretixAdsError.INTERNAL_ERROR,error==null?"":error.getDesc());
                            }

                        }

                        @Override
                        public void centrixlinkSplashADClosed(Map info) {
                            Logger.d(TAG,"onSplashADClosed");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("07")
                                    .setDspId(CentrixLinkSplash.NAME).setDspVersion(CentrixLinkSplash.VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            // A close is passed on as COMPLETED only if no failure or timer ended
                            // the show first.
                            if (!ended.getAndSet(true) && listener!=null){
                                listener.onAdsDismissed(null, ValretixAds.FinishState.COMPLETED);
                            }
                        }

                        // A skip reports nothing and calls no listener; dismissal comes from
                        // centrixlinkSplashADClosed or the timer below, whichever is first.
                        @Override
                        public void centrixlinkSplashADSkip(Map info) {
                            Logger.d(TAG,"centrixlinkSplashADSkip");
                        }

                        @Override
                        public void centrixlinkSplashADAction(Map info) {
                            // Unlike the other adapters here, a click is also passed to the
                            // listener.
                            Logger.d(TAG,"onSplashADClicked");
                            AdReporter.ReportEvent event=new AdReporter.ReportEvent().setEventType("06")
                                    .setDspId(CentrixLinkSplash.NAME).setDspVersion(CentrixLinkSplash.VERSION);
                            AdReporter.getInstance().reportSplash(event);
                            if (listener!=null){
                                listener.onAdsClick(null);
                            }
                        }
                    });
                    // Created on the UI thread inside this task, so the timer runs on the main
                    // looper. It fires once, 5000 ms after the ad is requested, and sends a
                    // SKIPPED dismissal unless the SDK callbacks above ended the ad first.
                    handler=new Handler();
                    // Example: if centrixlinkSplashADClosed arrives at 3000 ms it sets ended, so
                    // this task finds it set at 5000 ms and sends nothing; if no callback has
                    // ended the show by 5000 ms, the listener gets SKIPPED.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!ended.getAndSet(true) && listener!=null){
                                listener.onAdsDismissed(null, ValretixAds.FinishState.SKIPPED);
                            }
                        }
                    },5000);
                }
            });
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removing the pending task stops a SKIPPED dismissal after destruction; handler stays
            // null until a show task has run.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
