/*
 * Adapts the AppOnboard SDK to the mediation video contract. preload initialises the SDK for a
 * zone and starts a background poll of isZoneReady through one shared CacheCheckManager, so only
 * one poll runs at a time across all instances. The poll's outcome sets status and reaches
 * whichever listener the latest preload stored. show presents the zone only when it is ready, then
 * turns the presentation result into PLAY plus either REWARD and CLOSE, or SKIP, reports.
 * getStatusCode can also move status to 2 by itself once the zone turns ready.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.apponboard.sdk.AppOnboard;
import com.apponboard.sdk.AppOnboardPresentationListener;
import com.apponboard.sdk.AppOnboardPresentationResult;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;

public class ApponboardVideoPlatform extends BaseVideoPlatform {

    /**
     * Used both as the platform name and as the dsp id on every report this class sends.
     */
    public final static String NAME = "Apponboard";

    public final static String CLASS_NAME = "com.apponboard.sdk.AppOnboard";

    public final static String VERSION = "1.0.6";

    // 状态: 0 初始, 1 加载中, 2 已加载, 3 已播放, 4 失败
    private int status = 0;

    /**
     * Set only by a preload that passes the API-level check; getStatusCode asks the SDK only once
     * it is non-empty.
     */
    private String zoneId;

    private static final String TAG = "ValretixAds_" + ApponboardVideoPlatform.class.getSimpleName();

    private MediationVideoListener listener;

    /**
     * Outcome of one poll loop; its methods run on the loop's own thread, not on the caller's.
     */
    private interface CacheListener{

        void onSuccess();

        void onFailed();

    }

    /**
     * Holds the single loop shared by all instances, so a preload on one adapter can be refused
     * while another adapter's loop is still running.
     */
    private static class CacheCheckManager{

        private static CacheCheckManager instance;

        private LoopCheckThread loopThread = null;

        public static CacheCheckManager getInstance(){
            if(instance == null){
                instance = new CacheCheckManager();
            }
            return instance;
        }

         /**
          * While a loop is still running, the request is refused and this cacheListener hears
          * onFailed at once, so that preload is not left waiting.
          */
         void startLoopCheck(CacheListener cacheListener, String zoneId){
             if(loopThread  != null && loopThread.isRunning()){
                 Logger.d(TAG , "Task has began. refuse to execute task.");
                 cacheListener.onFailed();
             }else{
               // A finished thread is not restarted; each accepted request gets a fresh thread
               // with its own check count starting at zero.
               loopThread  = new  LoopCheckThread("LoopCheck" , cacheListener, zoneId);
               loopThread.start();
             }
        }
    }

    /**
     * Polls readiness on its own looper: the first check comes one interval after the looper is
     * ready, and each miss schedules the next one.
     */
    private static class LoopCheckThread extends  HandlerThread implements Handler.Callback{

        private final static int MSG_CHECK = 0x001;

        private final static int CHECK_INTERVAL_MS = 1000;

        /**
         * Example: checks run at about 1 s through 5 s; if all miss, the message at about 6 s
         * finds checkCount at 5 and reports the timeout.
         */
        private final static int MAX_CHECKS = 5;

        /**
         * Created in onLooperPrepared, so it is null until the thread's looper exists; stopLoop is
         * only reached from handleMessage, after that point.
         */
        private Handler handler;

        private int checkCount = 0;
        
        private volatile boolean running = false;

        private String zoneId;

        private CacheListener listener;

        private LoopCheckThread(String name , CacheListener listener , String zoneId) {
            super(name);
            this.listener = listener;
            this.zoneId = zoneId;
        }

        boolean isRunning(){
            return  running;
        }

        @Override
        public synchronized void start() {
            // Set before the thread starts so that a startLoopCheck arriving before
            // onLooperPrepared already sees the loop as running and is refused.
            running = true;
            super.start();
        }

        @Override
        protected void onLooperPrepared() {
            super.onLooperPrepared();
            handler = new Handler(getLooper(), this);
            scheduleCheck();
        }

        private void scheduleCheck(){
            handler.sendEmptyMessageDelayed(MSG_CHECK , CHECK_INTERVAL_MS);
        }

        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_CHECK: {
                    // The post-increment compares the old value: checks with checkCount 0 to 4
                    // poll the SDK, and the log prints 1 to 5.
                    if(checkCount++ < MAX_CHECKS){
                        Logger.i(TAG , "Cache loop check : "+ checkCount + " try");
                        if(AppOnboard.isZoneReady(zoneId) ){
                             // Stopped first, so a preload made from the callback starts a new loop.
                             stopLoop();
                             if(listener != null){
                                 listener.onSuccess();
                             }
                        }else{
                            scheduleCheck();
                        }
                    }else{
                        Logger.i(TAG , "Cache loop over time");
                        stopLoop();
                        if(listener != null){
                            listener.onFailed();
                        }
                    }
                }
                break;
                default:
            }
            // Every message is treated as handled, including unknown ones.
            return true;
        }

        private void stopLoop(){
            running = false;
            // Drops any pending check so nothing runs after the result has been delivered.
            handler.removeMessages(MSG_CHECK);
            try{
                // quitSafely exists from API 18; older systems fall back to quit.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    quitSafely();
                }else{
                    quit();
                }
            }catch (Exception ex){
                Logger.e(TAG , "Loop check cancel failed");
            }
        }

    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        // 初始化成功后才可以检查;
        if(status != 2 && !TextUtils.isEmpty(zoneId)){
           // This can raise status from 1, 3 or 4 to 2, for example after a poll timed out but the
           // SDK finished caching later.
           if(AppOnboard.isZoneReady(zoneId)){
               status = 2;
           }
        }
        return status;
    }

    @Override
    public void preload(Activity activity, String appKey, String zoneId, String extra, MediationVideoListener listener) {
        // Stored before the version check, and read by the loop callbacks only when they fire, so
        // a later preload redirects a pending loop's result to its own listener.
        this.listener = listener;
        // Devices below API 15 fail at once with INTERNAL_ERROR, before any report or SDK call,
        // and status stays unchanged.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
            if(listener != null){
                listener.onAdLoadFailed("" , ValretixAdsError.INTERNAL_ERROR , "MIN SDK VERSION SUPPORT : 15");
            }
            Logger.e(TAG, "MIN SDK VERSION SUPPORT : 15" );
        }else{
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_START).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);
            // init runs before the poll starts, since the poll asks the SDK about this zone.
            AppOnboard.init(activity, appKey, zoneId);
            this.zoneId = zoneId;
            this.status = 1;
            Logger.d(TAG, "Zone id : "+ zoneId + " App Key : " + appKey);

            CacheCheckManager.getInstance().startLoopCheck(new CacheListener() {
                @Override
                public void onSuccess() {
                    Logger.i(TAG , "Cache ready");
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(event);
                    status = 2;
                    if(ApponboardVideoPlatform.this.listener != null){
                        ApponboardVideoPlatform.this.listener.onAdLoaded("");
                    }
                }

                @Override
                public void onFailed() {
                    Logger.e(TAG, "Error : Cache failed , maybe over time" );
                    // Reached both on timeout and when the request was refused because another
                    // loop was running; the two cases are not told apart here.
                    status = 4;
                    if(ApponboardVideoPlatform.this.listener != null){
                        ApponboardVideoPlatform.this.listener.onAdLoadFailed("" , ValretixAdsError.INTERNAL_ERROR , "Cache no ready");
                    }
                }
            } , zoneId);
        }
    }

    @Override
    public void show(Activity activity, String zoneId, String blockId) {
        // Readiness is checked for the zoneId argument, not for the stored field.
        if(AppOnboard.isZoneReady(zoneId)){
            if(listener != null){
                // onVideoStarted is sent before the presentation is requested, not when playback
                // actually begins.
                listener.onVideoStarted(blockId , NAME);
            }
            AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(event);
            AppOnboard.showPresentation(zoneId, new AppOnboardPresentationListener() {
                @Override
                public void onAppOnboardPresentationFinished(AppOnboardPresentationResult result) {
                    AdReporter.ReportEvent event = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.PLAY).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(event);
                    // A successful result reports REWARD then CLOSE and finishes as completed; any
                    // other result reports only SKIP; both set status 3.
                    if (result.success()) {
                        AdReporter.ReportEvent closeEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLOSE).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                        AdReporter.ReportEvent rewardEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                        AdReporter.getInstance().reportVideo(rewardEvent);
                        AdReporter.getInstance().reportVideo(closeEvent);
                        Logger.d(TAG , "Show success" );
                        status = 3;
                        if(listener != null){
                            listener.onVideoFinished(blockId , true);
                        }
                    } else {
                        AdReporter.ReportEvent skipEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SKIP).setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                        AdReporter.getInstance().reportVideo(skipEvent);
                        status = 3;
                        if(listener != null){
                            listener.onVideoFinished(blockId , false);
                        }
                    }
                }
            });
        }else{
            // A zone that is not ready ends as an unfinished video rather than onPlayFailed, and
            // status is left as it was.
            if(listener != null){
                listener.onVideoFinished(blockId , false);
            }
            Logger.w(TAG, "AppOnBoard isn't ready, zone id is : " + zoneId +" ourBlock id is : "+ blockId );
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

}
