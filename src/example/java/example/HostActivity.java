/*
 * Acts as a host app that uses the Valretix, Lm and feed SDKs from one activity. onCreate calls
 * ValretixAds.init first, then builds the splash ad, gives Printer listeners to the interstitial
 * and video managers and nativeListener to the native manager. It then starts LmAdSdk and asks
 * NativeAdControl for feed ads. Ads are shown only from inside callbacks: Printer shows an
 * interstitial or video once its manager reports it ready, nativeListener reports one native ad's
 * exposure, click and close, and LmPrinter asks for an interval ad after the Lm init. The three
 * shown flags keep each kind to a single showing.
 */
package example;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.lm.listener.LmListener;
import com.lm.sdk.LmAdSdk;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixSplashAd;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.core.splash.InterstitialAdManager;
import com.valretix.core.splash.NativeAdManager;
import com.valretix.core.splash.VideoAdManager;
import com.zenrimex.android.sdk.ads.nativecontrol.NativeAdControl;
import com.zenrimex.android.sdk.ads.publish.NativeAdItem;
import com.zenrimex.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.zenrimex.android.sdk.ads.publish.listener.LayerListener;

/**
 * A host app's activity: it starts the SDK, asks for each kind of ad, shows what becomes ready and
 * prints what the listeners receive.
 */
public class HostActivity extends Activity {

    /**
     * Passed both to ValretixAds.init and to LmAdSdk.adSdkInit.
     */
    public static final String APP_KEY = "example-app-key";
    /**
     * Our block ids. ExampleRun serves one config per id, and the listeners compare against them
     * before showing.
     */
    public static final String SPLASH = "splash-1";
    public static final String INTERSTITIAL = "interstitial-1";
    public static final String VIDEO = "video-1";
    public static final String NATIVE = "native-1";
    /**
     * The Lm space the interval ad is asked for and shown on. ExampleRun's pull reply lists the
     * same space.
     */
    public static final int LM_SPACE = 7;

    private FrameLayout root;
    private ValretixSplashAd splash;
    private NativeAdControl feed;
    /**
     * Each flag is set once its ad has been shown, so a repeated ready or loaded callback does not
     * show that ad again.
     */
    private boolean interstitialShown, videoShown, nativeShown;

    /**
     * Every listener prints through here, so all output carries the "[host]" prefix.
     */
    static void print(String line) {
        System.out.println("[host] " + line);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        root = new FrameLayout(this);
        setContentView(root);
        // Printing before and after shows isSdkReady turning true only through init.
        print("SDK ready before init: " + ValretixAds.isSdkReady());
        // Comes before every ad object below, because ValretixAds requires init before any ad is
        // shown.
        ValretixAds.init(this, APP_KEY);
        print("SDK ready after init: " + ValretixAds.isSdkReady());

        // The splash ad is given root as its container, so root has to be the content view
        // already.
        splash = new ValretixSplashAd(this, root, SPLASH, new Printer("splash"));
        // get() returns the shared manager. init hands it this activity and the Printer that later
        // shows its ad.
        InterstitialAdManager.get().init(this, new Printer("interstitial"));
        VideoAdManager.get().init(this, new Printer("video"));
        NativeAdManager.get().init(this, nativeListener);
        // The result comes back through LmPrinter, which asks for the interval ad only after this
        // init succeeds.
        LmAdSdk.adSdkInit(this, new LmPrinter(), APP_KEY, "default");

        feed = new NativeAdControl(this, "feed-1");
        feed.setChannelId("example");
        feed.setVersionName("1.0");
        // The listener is set before requestAd, so a prepared or failed result cannot come before
        // anyone listens.
        feed.setLayerListener(new LayerListener() {
            @Override
            public void onLayerPrepared(int adCount) {
                print("feed prepared " + adCount);
                // Drains the feed: popAd is called until it returns null, and each ad's title is
                // printed.
                for (NativeAdItem item = feed.popAd(); item != null; item = feed.popAd()) {
                    print("feed ad: " + item.getTitle());
                }
            }

            @Override
            public void onLayerFailed(LayerErrorCode error) {
                print("feed failed " + error);
            }
        });
        feed.requestAd();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The splash ad receives each lifecycle event so it can follow the activity.
        splash.onResume();
    }

    @Override
    protected void onPause() {
        // Paused before super.onPause, the reverse of the order in onResume.
        splash.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        splash.onDestroy();
        // The feed is released together with the activity that owns it.
        feed.destroy();
        super.onDestroy();
    }

    /** Prints a full-screen ad's events and shows it when it becomes ready. */
    private class Printer implements IValretixAdsListener {
        /**
         * Which manager this Printer serves ("splash", "interstitial" or "video"). onAdsReady uses
         * it to choose what to show.
         */
        private final String kind;

        Printer(String kind) {
            this.kind = kind;
        }

        @Override
        public void onAdsReady(String blockId) {
            print(kind + " ready " + blockId);
            // Shows at most once per kind, and only when the manager confirms the block is ready.
            // A "splash" Printer matches neither branch and only prints.
            if (kind.equals("interstitial") && !interstitialShown
                    && InterstitialAdManager.get().isReady(INTERSTITIAL)) {
                // The flag is set before show, so a ready callback raised during show cannot show
                // the ad twice.
                interstitialShown = true;
                InterstitialAdManager.get().show(HostActivity.this, INTERSTITIAL);
            } else if (kind.equals("video") && !videoShown && VideoAdManager.get().isReady(VIDEO)) {
                videoShown = true;
                VideoAdManager.get().show(HostActivity.this, VIDEO);
            }
        }

        @Override
        public void onAdsPresent(String blockId) {
            print(kind + " present " + blockId);
        }

        @Override
        public void onAdsClick(String blockId) {
            print(kind + " click " + blockId);
        }

        @Override
        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
            print(kind + " dismissed " + blockId + " " + finishState);
        }

        @Override
        public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
            print(kind + " failure " + blockId + " " + error + " " + msg);
        }
    }

    /**
     * A field initialiser runs before onCreate, so the listener already exists when
     * NativeAdManager.init receives it.
     */
    private final ValretixNativeAd.NativeAdListener nativeListener =
            new ValretixNativeAd.NativeAdListener() {
        @Override
        public void onAdLoaded(String ourBlockId) {
            print("native loaded " + ourBlockId);
            // Takes the native block's ad only on the first load. getAdData can return null, in
            // which case nothing is shown.
            NativeAdBeanPro ad = nativeShown ? null : NativeAdManager.get().getAdData(NATIVE);
            if (ad != null) {
                nativeShown = true;
                print("native ad: " + ad.title + " from " + ad.platformName);
                // A blank view added to root represents the ad's layout. Exposure, click and close
                // are then reported on it in that order, without any user input.
                View view = new View(HostActivity.this);
                root.addView(view);
                NativeAdManager.get().onAdExposure(view, ad);
                NativeAdManager.get().onAdClick(view, ad);
                NativeAdManager.get().onAdClose(view, ad);
            }
        }

        @Override
        public void onAdLoadFailed(String ourBlockId, int code, String msg) {
            print("native failed " + ourBlockId + " " + code + " " + msg);
        }

        @Override
        public void onAdDisplayed(String ourBlockId) {
            print("native displayed " + ourBlockId);
        }

        @Override
        public void onAdClicked(String ourBlockId) {
            print("native clicked " + ourBlockId);
        }
    };

    /** Prints the Lm SDK's events; after its init, asks for an interval ad and shows it. */
    private class LmPrinter implements LmListener {
        /**
         * The first onAdInitSucessed comes from the SDK init and asks for the interval ad, passing
         * this same listener. Every later one is treated as the interval ad being ready, and it
         * shows the ad on LM_SPACE.
         */
        private boolean intervalAsked;

        @Override
        public void onAdInitSucessed(String msg) {
            print("lm init ok");
            if (!intervalAsked) {
                intervalAsked = true;
                LmAdSdk.adIntervalInit(HostActivity.this, LM_SPACE, this);
            } else {
                LmAdSdk.adIntervalShow(HostActivity.this, LM_SPACE);
            }
        }

        @Override
        public void onAdInitFailed(String msg) {
            print("lm init failed " + msg);
        }

        @Override
        public void onAdPresent(String msg) {
            print("lm present");
        }

        @Override
        public void onAdNoAd(String msg) {
            print("lm no ad");
        }

        @Override
        public void onAdFailed(String msg) {
            print("lm failed " + msg);
        }

        @Override
        public void onAdClosed(String msg) {
            print("lm closed");
        }

        @Override
        public void onAdClick(String msg) {
            print("lm click");
        }
    }
}
