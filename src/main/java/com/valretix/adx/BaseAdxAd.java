/*
 * Loads and shows the SDK's own ads. A subclass passes its ad type to the constructor and calls
 * setUp before loadAd. loadAd asks ConfigManager for the DSP config and gives it a fresh Load,
 * which listens first for the config answer and then for the download of the chosen ad. Load
 * reports at most one outcome, to onReady or onFailed, posted to the main looper. The static
 * helpers report events, open an ad's landing, and build the overlay and corner button of a shown
 * ad, all on the caller's thread.
 */
package com.valretix.adx;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.helper.AdUtils;
import com.valretix.adutil.http.AdReporter;
import com.valretix.adutil.http.DownloadListener;
import com.valretix.adutil.http.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.AdCacheManager;
import com.valretix.common.utils.Logger;
import com.valretix.core.config.ConfigManager;
import com.valretix.core.config.ConfigProcessor;
import com.valretix.listener.AdConfigListener;

import java.util.List;

/**
 * What the SDK's own (ADX/DSP) ads share: a load asks the DSP config of the ad type, takes its
 * first ad of that type, has AdCacheManager download its material and then calls onReady (or
 * onFailed) on the main thread; plus the report, landing and view helpers of a shown ad.
 */
public abstract class BaseAdxAd {

    private static final String TAG = "ValretixAds_BaseAdxAd";

    /** The platform name of the own ads. */
    public static final String PLATFORM_NAME = "Valretix";

    /**
     * Every outcome is posted here, so subclasses may touch views in onReady and onFailed whatever
     * thread the config or the download answered on.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** 1 video, 2 interstitial, 5 native. */
    private final int adType;
    protected Context context;
    protected String appKey;
    /** The block id the DSP config is asked for; null when the caller has none. */
    protected String blockId;
    /** The last ad whose material is on disk. */
    protected volatile AdData.AdInfo readyAd;

    protected BaseAdxAd(int adType) {
        this.adType = adType;
    }

    /**
     * Must run before loadAd, because loadAd and Load read appKey, blockId and context without
     * checking them. Keeping the application context means a load never holds on to an activity.
     */
    protected void setUp(Context context, String appKey, String blockId) {
        this.context = context.getApplicationContext();
        this.appKey = appKey;
        this.blockId = blockId;
    }

    /** Requests the DSP config and downloads the material of its ad. */
    public void loadAd() {
        Logger.i(TAG, "loadAd: type " + adType + " blockId " + blockId);
        // Each call builds a new Load, so overlapping loads keep their own state. Of these, the
        // last successful one to run on the main thread leaves its ad in readyAd.
        ConfigManager.getInstance().syncConfig(1, adType, appKey, blockId, null, new Load());
    }

    /** The ad's material is on disk; main thread. */
    protected abstract void onReady(AdData.AdInfo adInfo);

    /** The load failed; adInfo is null when the config had no ad. Main thread. */
    protected abstract void onFailed(AdData.AdInfo adInfo, String msg);

    /** One load: its config answer, then its material; only the first outcome counts. */
    private class Load implements AdConfigListener, DownloadListener {
        /**
         * Stays null when no ad matched, which is why onFailed can receive null.
         */
        private AdData.AdInfo adInfo;
        private boolean done;

        /**
         * The id argument is not used; the ad comes from the processor kept for adType and
         * blockId. The first non-null ad whose getpAdType equals adType wins: with ads of types 2
         * then 1 and an adType of 1, the second is taken. A missing processor, missing AdData or
         * no match all end the load without a download.
         */
        @Override
        public void onFinished(String id) {
            ConfigProcessor processor = ConfigManager.getInstance().getConfigProcessor(adType, blockId);
            AdData adData = processor == null ? null : processor.getAdData();
            if (adData != null) {
                for (AdData.AdInfo info : adData.getAdInfos()) {
                    if (info != null && info.getpAdType() == adType) {
                        adInfo = info;
                        break;
                    }
                }
            }
            if (adInfo == null) {
                finish(false, "The DSP config has no ad of type " + adType);
            } else {
                // This Load is also the download listener, so completion and failure both go
                // through the same finish call and the same done flag.
                AdCacheManager.getInstance().startDownload(context, adInfo, this);
            }
        }

        @Override
        public void onDownloadStarted() {
        }

        @Override
        public void onDownloadProcess(double percent, long speed) {
        }

        @Override
        public void onDownloadCompleted() {
            finish(true, null);
        }

        @Override
        public void onDownloadFailed(String msg) {
            finish(false, msg);
        }

        /**
         * done is tested and set under the lock, so a completion racing a failure yields only one
         * callback. readyAd is written before onReady, so the subclass can already read it there.
         */
        private void finish(final boolean ready, final String msg) {
            synchronized (this) {
                if (done) {
                    return;
                }
                done = true;
            }
            Logger.d(TAG, "load finished: " + ready + " " + msg);
            MAIN.post(new Runnable() {
                @Override
                public void run() {
                    if (ready) {
                        readyAd = adInfo;
                        onReady(adInfo);
                    } else {
                        onFailed(adInfo, msg);
                    }
                }
            });
        }
    }

    /** Reports {@code eventType} for the ad under {@code blockId} and calls the DSP's URLs. */
    protected static void report(AdData.AdInfo adInfo, String blockId, String eventType, List<String> dspUrls) {
        // Our own event report always goes first; each DSP URL is then handed to AdReporter in
        // turn, and a null list means no DSP calls.
        ReportHelper.report(adInfo, blockId, eventType);
        if (dspUrls != null) {
            for (String url : dspUrls) {
                AdReporter.getInstance().reportToDsp(url);
            }
        }
    }

    /** Reports a click ("06" and the DSP's click URLs) and opens the ad's landing. */
    protected static void click(Context context, AdData.AdInfo adInfo, String blockId) {
        // The click is reported before the landing opens, so it is sent even when no app can open
        // the link.
        report(adInfo, blockId, "06", adInfo.getEventTraking().getReportDataClickUrls());
        openTarget(context, adInfo);
    }

    /** Opens the ad's deep link, or else its target URL, with a VIEW intent. */
    static void openTarget(Context context, AdData.AdInfo adInfo) {
        // The deep link comes first and the target URL second; an empty or null link is skipped.
        // If starting an activity for a link throws, for example when no app handles it, the next
        // link is tried. When both fail or are empty, nothing opens.
        String[] links = {adInfo.getBasicInfo().getDeepLink(), adInfo.getBasicInfo().getTargetUrl()};
        for (String link : links) {
            if (TextUtils.isEmpty(link)) {
                continue;
            }
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                // Starting an activity from a context that is not an activity, such as an
                // application context, needs a new task.
                if (!(context instanceof Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
                return;
            } catch (Exception e) {
                Logger.w(TAG, "Cannot open " + link + ": " + e.getMessage());
            }
        }
    }

    /** Where AdCacheManager puts the file of {@code url} in {@code dir}; null for no URL. */
    public static String localPath(String dir, String url) {
        // Folder and name are joined without a separator, so dir must end with one: "/data/ads/"
        // and "a.mp4" give "/data/ads/a.mp4". AdxDownloader skips the download when the result is
        // null.
        String name = AdUtils.getFileAllNameByUrl(url);
        return TextUtils.isEmpty(name) ? null : dir + name;
    }

    /** A full-screen layer of {@code color} over the activity's content; it takes every touch. */
    static FrameLayout overlay(Activity activity, int color) {
        // addContentView puts the layer above what the activity already shows. Being clickable, it
        // consumes touches meant for the views beneath. The caller removes it, for example with
        // removeView.
        FrameLayout root = new FrameLayout(activity);
        root.setBackgroundColor(color);
        root.setClickable(true);
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    /** Adds a white-on-dark button with {@code text} to the top right corner of {@code root}. */
    static TextView addCornerButton(FrameLayout root, String text) {
        Context context = root.getContext();
        // Sizes are in dp and are turned into pixels with the screen density. At density 2, the 8
        // dp padding is 16 px, the horizontal padding 32 px and the corner radius 32 px.
        float density = context.getResources().getDisplayMetrics().density;
        TextView button = new TextView(context);
        button.setText(text);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        GradientDrawable background = new GradientDrawable();
        // Black at alpha 0x99, so the ad stays partly visible behind the button.
        background.setColor(0x99000000);
        background.setCornerRadius(16 * density);
        button.setBackground(background);
        int padding = (int) (8 * density);
        button.setPadding(2 * padding, padding, 2 * padding, padding);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        // Margins are 8 dp on the left, 16 dp on top, 16 dp on the right and 8 dp at the bottom.
        params.setMargins(padding, 2 * padding, 2 * padding, padding);
        root.addView(button, params);
        return button;
    }

    /**
     * Does nothing for null or for a view without a ViewGroup parent, so calling it twice does no
     * harm.
     */
    static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
