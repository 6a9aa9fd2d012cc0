/*
 * Adapts the ad manager from the unity platform package to the mediation video contract. preload
 * reports a cache start and asks VideoAdManager to load. The load callback then sets the status
 * code to ready or error and tells the mediation listener. show plays only an ad whose status is
 * ready. It forwards each playback callback both to AdReporter, tagged with the block id and this
 * platform's name and version, and to the listener. The status field is the only state shared
 * between load and play, so getStatusCode shows callers whether show will do anything.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.http.AdReporter;
import com.valretix.common.utils.Logger;
import com.valretix.listener.MediationVideoListener;
import com.valretix.platform.unity.VideoAdManager;

import java.util.Arrays;

public class UnityVideoPlatform extends BaseVideoPlatform {
    public final static String NAME = "Unity";
    public final static String CLASS_NAME = "com.unity3d.ads.UnityAds";
    public final static String VERSION = "2.3.0";
    private final static String TAG = "ValretixAds_" + UnityVideoPlatform.class.getSimpleName();
    /**
     * Set on every preload and read by the show callbacks, so a later preload changes which
     * listener receives events for an ad still playing.
     */
    private MediationVideoListener listener;

    // 0 idle, 1 loading, 2 ready, 3 finished, 4 error
    private int status = 0;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return status;
    }

    @Override
    public void preload(final Activity activity, String appId, String placementId,
                        String extra, final MediationVideoListener listener) {
        this.listener = listener;
        // Cache start is reported before the load is requested, so every preload reports one
        // CACHE_START whether or not the load later succeeds.
        AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_START).
                setDspId(NAME).setDspVersion(VERSION);
        AdReporter.getInstance().reportVideo(reportEvent);
        status = 1;
        VideoAdManager.getInstance().loadAd(activity, appId, placementId, new VideoAdManager.VideoLoadListener() {

            @Override
            public void onVideoLoad() {
                AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CACHE_READY).
                        setDspId(NAME).setDspVersion(VERSION);
                AdReporter.getInstance().reportVideo(reportEvent);
                status = 2;
                Logger.d(TAG, "Ready");
                if (UnityVideoPlatform.this.listener != null) {
                    // Load callbacks pass an empty string as the block id, because the real block
                    // id only arrives as a parameter of show.
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onError(String... strings) {
                status = 4;
                // The error strings are joined with Arrays.toString, so arguments "a" and "b"
                // appear as [a, b] in both the log and the failure message.
                Logger.e(TAG, "Error : " + Arrays.toString(strings));
                if (UnityVideoPlatform.this.listener != null) {
                    listener.onAdLoadFailed("", ValretixAdsError.INTERNAL_ERROR, Arrays.toString(strings));
                }
            }
        });
    }

    @Override
    public void show(Activity activity, String thirdBlockId, final String blockId) {
        // Any other status, such as 1 while loading or 3 after an earlier play, makes show return
        // with no report and no listener call, so each play needs a fresh preload that reached 2.
        if (status == 2) {
            AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SDK_SHOW).
                    setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
            AdReporter.getInstance().reportVideo(reportEvent);
            VideoAdManager.getInstance().show(activity, new VideoAdManager.VideoShowListener() {
                @Override
                public void onClicked() {
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLICK).
                            setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(reportEvent);
                    if (listener != null) {
                        listener.onVideoClicked(blockId);
                    }
                }

                @Override
                public void onAdShow() {
                    Logger.d(TAG, "onAdShow : " + blockId);
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.PLAY).
                            setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(reportEvent);
                    if (listener != null) {
                        listener.onVideoStarted(blockId, NAME);
                    }
                }

                @Override
                public void onVideoComplete() {
                    Logger.d(TAG, "onVideoComplete : " + blockId);
                    // A completed video reports CLOSE and then REWARD and passes true to
                    // onVideoFinished, while onSkip below reports SKIP and passes false.
                    AdReporter.ReportEvent closeEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.CLOSE).
                            setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.ReportEvent rewardEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.REWARD).
                            setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(closeEvent);
                    AdReporter.getInstance().reportVideo(rewardEvent);
                    status = 3;
                    if (listener != null) {
                        listener.onVideoFinished(blockId, true);
                    }
                }

                @Override
                public void onSkip() {
                    Logger.d(TAG, "onSkip : " + blockId);
                    AdReporter.ReportEvent reportEvent = new AdReporter.ReportEvent().setEventType(AdReporter.EventType.SKIP).
                            setBlockId(blockId).setDspId(NAME).setDspVersion(VERSION);
                    AdReporter.getInstance().reportVideo(reportEvent);
                    status = 3;
                    if (listener != null) {
                        listener.onVideoFinished(blockId, false);
                    }
                }

                @Override
                public void onError() {
                    // 播放错误
                    Logger.e(TAG, "Error : finish failed , unknown reason ,ourBlockId:" + blockId);
                    // A play failure uses the same code 4 as a load failure, so getStatusCode
                    // alone can't tell which stage failed.
                    status = 4;
                    if (listener != null) {
                        listener.onPlayFailed(blockId);
                    }
                }
            });
        }
    }

    @Override
    public String[] requiredPermission() {
        // No extra Android permissions are declared for this platform.
        return new String[0];
    }
}
